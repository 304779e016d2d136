/*
 * Stores five editable service price strings in private shared preferences, falling back to string
 * resources. load reads each key with its resource default, and save writes all five keys in one
 * edit. Both pass the values through normalize, so blank entries are replaced by the resource
 * default and every value is cut to 40 characters. defaults rebuilds the resource values on every
 * call and serves both as the read fallback and as the replacement for blank input.
 */
package com.evribex.mobile

import android.content.Context

object ServicePriceSettingsStore {
    private const val PREFS_NAME = "service_price_prefs"
    private const val KEY_SERVICE_1_PRICE = "key_service_1_price"
    private const val KEY_SERVICE_2_PRICE = "key_service_2_price"
    private const val KEY_SERVICE_3_PRICE = "key_service_3_price"
    private const val KEY_SERVICE_4_PRICE = "key_service_4_price"
    private const val KEY_SERVICE_5_PRICE = "key_service_5_price"

    fun defaults(context: Context): ServicePriceSettings {
        return ServicePriceSettings(
            service1Price = context.getString(R.string.service_1_price),
            service2Price = context.getString(R.string.service_2_price),
            service3Price = context.getString(R.string.service_3_price),
            service4Price = context.getString(R.string.service_4_price),
            service5Price = context.getString(R.string.service_5_price)
        )
    }

    fun load(context: Context): ServicePriceSettings {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A stored value overrides the default, and a key that was never saved gets the resource
        // string.
        val defaults = defaults(context)
        // Normalizing on read means a blank stored value, such as only spaces, loads as the
        // resource default.
        return normalize(
            context,
            ServicePriceSettings(
                service1Price = prefs.getString(KEY_SERVICE_1_PRICE, defaults.service1Price).orEmpty(),
                service2Price = prefs.getString(KEY_SERVICE_2_PRICE, defaults.service2Price).orEmpty(),
                service3Price = prefs.getString(KEY_SERVICE_3_PRICE, defaults.service3Price).orEmpty(),
                service4Price = prefs.getString(KEY_SERVICE_4_PRICE, defaults.service4Price).orEmpty(),
                service5Price = prefs.getString(KEY_SERVICE_5_PRICE, defaults.service5Price).orEmpty()
            )
        )
    }

    fun save(context: Context, settings: ServicePriceSettings) {
        // Blank fields are replaced by defaults before writing, so a cleared field resets to the
        // resource price rather than staying empty.
        val normalized = normalize(context, settings)
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_SERVICE_1_PRICE, normalized.service1Price)
            .putString(KEY_SERVICE_2_PRICE, normalized.service2Price)
            .putString(KEY_SERVICE_3_PRICE, normalized.service3Price)
            .putString(KEY_SERVICE_4_PRICE, normalized.service4Price)
            .putString(KEY_SERVICE_5_PRICE, normalized.service5Price)
            .apply()
    }

    private fun normalize(context: Context, settings: ServicePriceSettings): ServicePriceSettings {
        val defaults = defaults(context)
        return ServicePriceSettings(
            service1Price = normalizePrice(settings.service1Price, defaults.service1Price),
            service2Price = normalizePrice(settings.service2Price, defaults.service2Price),
            service3Price = normalizePrice(settings.service3Price, defaults.service3Price),
            service4Price = normalizePrice(settings.service4Price, defaults.service4Price),
            service5Price = normalizePrice(settings.service5Price, defaults.service5Price)
        )
    }

    private fun normalizePrice(value: String, fallback: String): String {
        val normalized = value.trim()
        // Trimming happens before the emptiness check, so whitespace-only input falls back to the
        // default. The 40-character cut applies to the fallback too; for example, a 45-character
        // value keeps only its first 40.
        return normalized.ifEmpty { fallback }.take(40)
    }
}
