/*
 * Wires the home screen buttons. Call and chat start external apps through intents and show a
 * toast when no app can handle them. The services, contacts, request and account buttons hand
 * navigation to the host activity through HomeActions. The request button leads to the same
 * contacts screen.
 */
package com.evribex.mobile

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton

class HomeFragment : Fragment(R.layout.fragment_home) {

    /**
     * Implemented by the hosting activity to perform the navigation the buttons ask for.
     */
    interface HomeActions {
        fun openServices()
        fun openContacts()
        fun openAccount()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read once when the view is created. If the activity does not implement HomeActions, this
        // is null and the navigation buttons do nothing.
        val homeActions = activity as? HomeActions

        view.findViewById<MaterialButton>(R.id.buttonCall).setOnClickListener {
            openDialer(AppSectionUrls.PHONE_NUMBER)
        }

        view.findViewById<MaterialButton>(R.id.buttonMax).setOnClickListener {
            openMaxChat(AppSectionUrls.MAX_URL)
        }

        view.findViewById<MaterialButton>(R.id.buttonServices).setOnClickListener {
            homeActions?.openServices()
        }

        view.findViewById<MaterialButton>(R.id.buttonContacts).setOnClickListener {
            homeActions?.openContacts()
        }

        view.findViewById<MaterialButton>(R.id.buttonRequest).setOnClickListener {
            homeActions?.openContacts()
        }

        view.findViewById<MaterialButton>(R.id.buttonAccount).setOnClickListener {
            homeActions?.openAccount()
        }
    }

    private fun openDialer(phoneNumber: String) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call,
        // so no call permission is needed.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber))
        try {
            startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(requireContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show()
        }
    }

    private fun openMaxChat(url: String) {
        // Opens the chat link in whichever app handles ACTION_VIEW for that URL.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            startActivity(intent)
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(requireContext(), R.string.max_not_available, Toast.LENGTH_SHORT).show()
        }
    }
}
