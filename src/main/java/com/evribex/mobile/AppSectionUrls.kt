/*
 * Builds the site's section URLs from one base address and sorts arbitrary URLs into site, auth,
 * cabinet and passport groups. Host checks compare hosts without regard to case, while the other
 * checks search lowercase text for substrings.
 */
package com.evribex.mobile

import android.net.Uri
import java.util.Locale

object AppSectionUrls {
    const val PHONE_NUMBER = "tel:+79000000000"
    const val MAX_URL = "https://max.ru/water_service_example"
    val SERVICES_URL = buildUrl("")
    val PRICES_URL = buildUrl("ceny/")
    val CONTACTS_URL = buildUrl("kontakty/")
    val ACCOUNT_URL = buildUrl("cabinet/")
    val PASSPORT_URL = buildUrl("cabinet/?profiletab=my_well_passports")
    /**
     * The redirect path is percent-encoded, slashes and question mark included, so it travels as a
     * single query value.
     */
    val LOGIN_URL = buildUrl("login/?redirect_to=${Uri.encode("/cabinet/?profiletab=my_well_passports")}")
    val REGISTER_URL = buildUrl("register-2/")
    val PASSWORD_RESET_URL = buildUrl("password-reset/")

    /**
     * Joins base and path with exactly one slash: "ceny/" gives base + "/ceny/", and an empty path
     * gives the base with a trailing slash.
     */
    private fun buildUrl(path: String): String {
        val normalizedBase = "https://water-service.example/".trimEnd('/')
        val normalizedPath = path.trimStart('/')
        return "$normalizedBase/$normalizedPath"
    }

    fun isSiteUrl(url: String): Boolean {
        val host = Uri.parse("https://water-service.example/").host.orEmpty().lowercase(Locale.ROOT)
        val targetHost = Uri.parse(url).host.orEmpty().lowercase(Locale.ROOT)
        // Matches the site host or any of its subdomains. A URL with no host yields an empty
        // string and fails.
        return targetHost == host || targetHost.endsWith(".$host")
    }

    fun isAuthUrl(url: String): Boolean {
        val lower = url.lowercase(Locale.ROOT)
        return lower.contains("/login/") ||
            lower.contains("/register-2/") ||
            lower.contains("/password-reset/") ||
            lower.contains("wp-login.php")
    }

    fun isCabinetUrl(url: String): Boolean {
        val lower = url.lowercase(Locale.ROOT)
        // Any URL containing "passport" counts here, so every URL isPassportUrl accepts also
        // counts as a cabinet URL.
        return lower.contains("/cabinet/") ||
            lower.contains("/account/") ||
            lower.contains("/members/") ||
            lower.contains("/user/") ||
            lower.contains("profiletab=") ||
            lower.contains("passport")
    }

    fun isPassportUrl(url: String): Boolean {
        val lower = url.lowercase(Locale.ROOT)
        // The "passport" substring check alone already accepts every URL the first two checks do.
        return lower.contains("profiletab=my_well_passports") ||
            lower.contains("my_well_passports") ||
            lower.contains("passport")
    }
}
