package com.evribex.mobile

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppSectionUrlsTest {
    @Test
    fun siteHostAndSubdomainsCountButALookAlikeHostDoesNot() {
        val urls = listOf(
            AppSectionUrls.ACCOUNT_URL,
            "https://shop.water-service.example/cart/",
            "https://otherwater-service.example/",
            "https://water-service.example.evil.example/"
        )
        assertEquals(listOf(true, true, false, false), urls.map(AppSectionUrls::isSiteUrl))
    }

    @Test
    fun eachKindOfPageIsToldApart() {
        val urls = listOf(
            AppSectionUrls.REGISTER_URL,
            "https://water-service.example/wp-login.php?action=lostpassword",
            AppSectionUrls.ACCOUNT_URL,
            AppSectionUrls.PASSPORT_URL,
            AppSectionUrls.CONTACTS_URL
        )
        assertEquals(listOf(true, true, false, false, false), urls.map(AppSectionUrls::isAuthUrl))
        assertEquals(listOf(false, false, true, true, false), urls.map(AppSectionUrls::isCabinetUrl))
        assertEquals(listOf(false, false, false, true, false), urls.map(AppSectionUrls::isPassportUrl))
    }
}
