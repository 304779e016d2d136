/*
 * Keeps NotificationAdminSettings in a private SharedPreferences file, one key per field. Both
 * save and load pass values through normalize, so stored and returned settings keep the day count
 * in 1..365 and texts trimmed, non-blank and length-capped. Keys never written fall back to
 * defaults, which read string resources, so every call needs a Context; reset clears the file so
 * the next load returns defaults.
 */
package com.evribex.mobile

import android.content.Context

object NotificationAdminSettingsStore {
	private const val PREFS_NAME = "notification_admin_prefs"
	private const val KEY_ENABLED = "key_enabled"
	private const val KEY_FIRST_REMINDER_DAYS_BEFORE = "key_first_reminder_days_before"
	private const val KEY_TITLE = "key_title"
	private const val KEY_FIRST_REMINDER_TEXT = "key_first_reminder_text"
	private const val KEY_EXPIRY_TEXT = "key_expiry_text"
	private const val KEY_EXPIRY_CALL_ENABLED = "key_expiry_call_enabled"

	fun defaults(context: Context): NotificationAdminSettings {
		return NotificationAdminSettings(
			enabled = true,
			firstReminderDaysBefore = 180,
			title = context.getString(R.string.notification_warranty_title),
			firstReminderText = context.getString(R.string.notification_warranty_half_year_text),
			expiryText = context.getString(R.string.notification_warranty_expiry_text),
			expiryCallEnabled = true
		)
	}

	fun load(context: Context): NotificationAdminSettings {
		val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
		val defaults = defaults(context)
		val loaded = NotificationAdminSettings(
			enabled = prefs.getBoolean(KEY_ENABLED, defaults.enabled),
			firstReminderDaysBefore = prefs.getInt(
				KEY_FIRST_REMINDER_DAYS_BEFORE,
				defaults.firstReminderDaysBefore
			),
			title = prefs.getString(KEY_TITLE, defaults.title).orEmpty(),
			firstReminderText = prefs.getString(KEY_FIRST_REMINDER_TEXT, defaults.firstReminderText).orEmpty(),
			expiryText = prefs.getString(KEY_EXPIRY_TEXT, defaults.expiryText).orEmpty(),
			expiryCallEnabled = prefs.getBoolean(KEY_EXPIRY_CALL_ENABLED, defaults.expiryCallEnabled)
		)
		return normalize(context, loaded)
	}

	/**
	 * apply updates the in-memory preferences at once and writes the file in the background, so a
	 * load right after sees the new values.
	 */
	fun save(context: Context, settings: NotificationAdminSettings) {
		val normalized = normalize(context, settings)
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
			.edit()
			.putBoolean(KEY_ENABLED, normalized.enabled)
			.putInt(KEY_FIRST_REMINDER_DAYS_BEFORE, normalized.firstReminderDaysBefore)
			.putString(KEY_TITLE, normalized.title)
			.putString(KEY_FIRST_REMINDER_TEXT, normalized.firstReminderText)
			.putString(KEY_EXPIRY_TEXT, normalized.expiryText)
			.putBoolean(KEY_EXPIRY_CALL_ENABLED, normalized.expiryCallEnabled)
			.apply()
	}

	fun reset(context: Context) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
			.edit()
			.clear()
			.apply()
	}

	/**
	 * Example: 0 days become 1 and 400 become 365; a title of only spaces becomes the default
	 * title; a 500-character expiry text keeps its first 300 characters after trimming. Trimming
	 * comes before the empty check and the length cap after it, so default texts are capped too.
	 */
	private fun normalize(
		context: Context,
		settings: NotificationAdminSettings
	): NotificationAdminSettings {
		val defaults = defaults(context)
		return NotificationAdminSettings(
			enabled = settings.enabled,
			firstReminderDaysBefore = settings.firstReminderDaysBefore.coerceIn(1, 365),
			title = settings.title.trim().ifEmpty { defaults.title }.take(120),
			firstReminderText = settings.firstReminderText.trim().ifEmpty { defaults.firstReminderText }.take(300),
			expiryText = settings.expiryText.trim().ifEmpty { defaults.expiryText }.take(300),
			expiryCallEnabled = settings.expiryCallEnabled
		)
	}
}
