package com.evribex.mobile

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment

class ServicesFragment : Fragment(R.layout.fragment_services) {
    private lateinit var priceViews: List<TextView>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        priceViews = listOf(
            R.id.textServicePrice1,
            R.id.textServicePrice2,
            R.id.textServicePrice3,
            R.id.textServicePrice4,
            R.id.textServicePrice5
        ).map { id -> view.findViewById(id) }
        renderPrices()
    }

    override fun onResume() {
        super.onResume()
        // The guard keeps the lateinit views from being read before onViewCreated sets them, and
        // re-rendering picks up prices that the admin bridge saved while paused.
        if (::priceViews.isInitialized) {
            renderPrices()
        }
    }

    private fun renderPrices() {
        // A detached fragment has no context, so nothing is rendered.
        val context = context ?: return
        val prices = ServicePriceSettingsStore.load(context)
        listOf(
            prices.service1Price,
            prices.service2Price,
            prices.service3Price,
            prices.service4Price,
            prices.service5Price
        ).forEachIndexed { index, price -> priceViews[index].text = price }
    }
}
