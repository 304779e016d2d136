package com.evribex.mobile

import android.net.Uri
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountFragmentTest {
    private val launched = LaunchedApp()
    private lateinit var view: View
    private val webView get() = view.findViewById<WebView>(R.id.webView)
    private val client get() = shadowOf(webView).webViewClient
    private val loadedUrl get() = shadowOf(webView).lastLoadedUrl

    private fun logIn() =
        CookieManager.getInstance().setCookie("https://water-service.example/", "wordpress_logged_in_1=user")

    private fun assertToast(text: Int) = assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast())

    private fun notFound(mainFrame: Boolean) = client.onReceivedHttpError(
        webView,
        object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(AppSectionUrls.PASSPORT_URL)
            override fun isForMainFrame() = mainFrame
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        },
        WebResourceResponse("text/html", "utf-8", 404, "Not Found", emptyMap(), null)
    )

    @Test
    fun loginSwitchesToCabinetAndThePassportWarrantyDateReachesTheReminders() {
        view = launched.open(R.id.nav_account)
        assertEquals(AppSectionUrls.LOGIN_URL, loadedUrl)

        view.findViewById<View>(R.id.buttonLogin).performClick()
        logIn()
        client.onPageFinished(webView, AppSectionUrls.LOGIN_URL)
        assertEquals(AppSectionUrls.PASSPORT_URL, loadedUrl)
        assertToast(R.string.account_login_success)

        client.onPageFinished(webView, AppSectionUrls.PASSPORT_URL)
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("uniq.join('|')"))
        val answer = shadowOf(webView).lastEvaluatedJavascriptCallback
        answer.onReceiveValue("\"без даты\"")
        assertTrue(alarms.scheduledAlarms.isEmpty())
        answer.onReceiveValue("\"01.02.2020|15.06.2030\"")
        val expected = Calendar.getInstance().apply {
            clear()
            set(2030, Calendar.JUNE, 15, 10, 0)
        }.timeInMillis
        assertEquals(expected, alarms.scheduledAlarms.maxOf { it.triggerAtTime })
    }

    @Test
    fun notFoundCabinetBackAndResetSession() {
        logIn()
        view = launched.open(R.id.nav_account)
        assertEquals(AppSectionUrls.PASSPORT_URL, loadedUrl)

        notFound(mainFrame = false)
        assertEquals(AppSectionUrls.PASSPORT_URL, loadedUrl)
        notFound(mainFrame = true)
        assertToast(R.string.account_cabinet_not_found)
        // The login page would send a logged-in user straight back to the missing page.
        assertEquals(AppSectionUrls.PASSPORT_URL, loadedUrl)

        // Robolectric's WebView keeps a history only of the pages that a test says it showed.
        shadowOf(webView).pushEntryToHistory(AppSectionUrls.PASSPORT_URL)
        shadowOf(webView).pushEntryToHistory(AppSectionUrls.LOGIN_URL)
        launched.activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertTrue(!launched.activity.isFinishing)
        // With no page left, back leaves the app (a phone keeps it in the background), and the
        // section still gets the next back.
        launched.activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(webView).pushEntryToHistory(AppSectionUrls.PASSPORT_URL)
        launched.activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(2, shadowOf(webView).goBackInvocations)

        view.findViewById<View>(R.id.buttonResetSession).performClick()
        assertNull(CookieManager.getInstance().getCookie("https://water-service.example/"))
        assertEquals(AppSectionUrls.LOGIN_URL, loadedUrl)
        assertToast(R.string.account_session_cleared)
    }
}
