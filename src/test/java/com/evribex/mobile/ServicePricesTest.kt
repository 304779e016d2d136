package com.evribex.mobile

import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServicePricesTest {
    private val priceViews = listOf(
        R.id.textServicePrice1,
        R.id.textServicePrice2,
        R.id.textServicePrice3,
        R.id.textServicePrice4,
        R.id.textServicePrice5
    )
    private val defaultPrices = listOf(
        R.string.service_1_price,
        R.string.service_2_price,
        R.string.service_3_price,
        R.string.service_4_price,
        R.string.service_5_price
    ).map { app.getString(it) }

    @Test
    fun bridgePriceUpdateShowsInServicesSectionWithDefaultsForBlankAndMissingPrices() {
        val launched = LaunchedApp()
        sendToBridge(NotificationAdminBridgeContract.ACTION_UPDATE_SERVICE_PRICES) {
            putExtra(NotificationAdminBridgeContract.EXTRA_SERVICE_1_PRICE, "от 2 700 ₽ за метр")
            putExtra(NotificationAdminBridgeContract.EXTRA_SERVICE_2_PRICE, "   ")
        }

        val view = launched.open(R.id.nav_services)
        val shown = priceViews.map { view.findViewById<TextView>(it).text.toString() }
        assertEquals(listOf("от 2 700 ₽ за метр") + defaultPrices.drop(1), shown)
    }

    @Test
    fun pricesAreTrimmedDefaultedAndCappedAt40Characters() {
        ServicePriceSettingsStore.save(
            app,
            ServicePriceSettings(
                service1Price = "  от 9 000 ₽  ",
                service2Price = "",
                service3Price = "x".repeat(50),
                service4Price = "\t",
                service5Price = "5"
            )
        )
        val loaded = ServicePriceSettingsStore.load(app)
        assertEquals(
            ServicePriceSettings("от 9 000 ₽", defaultPrices[1], "x".repeat(40), defaultPrices[3], "5"),
            loaded
        )
    }
}
