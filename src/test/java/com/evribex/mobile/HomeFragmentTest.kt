package com.evribex.mobile

import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    private val launched = LaunchedApp()
    private val home = launched.section(R.id.nav_home).requireView()

    private fun click(button: Int) {
        home.findViewById<View>(button).performClick()
        idle()
    }

    @Test
    fun callAndMaxOpenTheirAppsAndMaxWithoutAnAppSaysSo() {
        click(R.id.buttonCall)
        val dial = shadowOf(launched.activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_DIAL, "tel", AppSectionUrls.PHONE_NUMBER), listOf(dial.action, dial.scheme, dial.dataString))

        click(R.id.buttonMax)
        val chat = shadowOf(launched.activity).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "https", AppSectionUrls.MAX_URL), listOf(chat.action, chat.scheme, chat.dataString))

        shadowOf(app).checkActivities(true)
        click(R.id.buttonMax)
        assertEquals(app.getString(R.string.max_not_available), ShadowToast.getTextOfLatestToast())
        click(R.id.buttonCall)
        assertEquals(app.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun sectionButtonsSelectTheirSections() {
        val buttons = listOf(
            R.id.buttonServices to R.id.nav_services,
            R.id.buttonContacts to R.id.nav_contacts,
            R.id.buttonAccount to R.id.nav_account,
            R.id.buttonRequest to R.id.nav_contacts
        )
        for ((button, section) in buttons) {
            click(button)
            assertEquals(section, launched.navigation.selectedItemId)
            assertEquals(true, launched.section(section).isVisible)
        }
    }
}
