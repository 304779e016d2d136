/*
 * NotificationAdminBridgeReceiver and its senders must agree on these strings; the receiver
 * matches actions and reads extras by these exact values, so changing one breaks any sender still
 * using the old string.
 */
package com.evribex.mobile

/**
 * Broadcast actions, extras and permission of the admin bridge.
 * Allows sending a custom notification immediately or scheduling it for a chosen time,
 * and updating notification settings and service prices.
 */
object NotificationAdminBridgeContract {
	const val ACTION_SEND_CUSTOM_NOTIFICATION_NOW =
		"com.evribex.mobile.action.SEND_CUSTOM_NOTIFICATION_NOW"

	const val ACTION_SCHEDULE_CUSTOM_NOTIFICATION =
		"com.evribex.mobile.action.SCHEDULE_CUSTOM_NOTIFICATION"

	const val ACTION_UPDATE_NOTIFICATION_SETTINGS =
		"com.evribex.mobile.action.UPDATE_NOTIFICATION_SETTINGS"

	const val ACTION_UPDATE_SERVICE_PRICES =
		"com.evribex.mobile.action.UPDATE_SERVICE_PRICES"

	const val PERMISSION_UPDATE_NOTIFICATION_SETTINGS =
		"com.evribex.mobile.permission.ADMIN_SETTINGS"

	/**
	 * Title and text are read for both custom-notification actions, the trigger time only for
	 * scheduling, where a missing one reads as 0.
	 */
	const val EXTRA_CUSTOM_TITLE = "extra_custom_title"
	const val EXTRA_CUSTOM_TEXT = "extra_custom_text"
	const val EXTRA_CUSTOM_TRIGGER_AT_MILLIS = "extra_custom_trigger_at_millis"

	/**
	 * One extra per NotificationAdminSettings field, read for UPDATE_NOTIFICATION_SETTINGS.
	 */
	const val EXTRA_ENABLED = "extra_enabled"
	const val EXTRA_FIRST_REMINDER_DAYS_BEFORE = "extra_first_reminder_days_before"
	const val EXTRA_TITLE = "extra_title"
	const val EXTRA_FIRST_REMINDER_TEXT = "extra_first_reminder_text"
	const val EXTRA_EXPIRY_TEXT = "extra_expiry_text"
	const val EXTRA_EXPIRY_CALL_ENABLED = "extra_expiry_call_enabled"

	/**
	 * Five price strings, read for UPDATE_SERVICE_PRICES.
	 */
	const val EXTRA_SERVICE_1_PRICE = "extra_service_1_price"
	const val EXTRA_SERVICE_2_PRICE = "extra_service_2_price"
	const val EXTRA_SERVICE_3_PRICE = "extra_service_3_price"
	const val EXTRA_SERVICE_4_PRICE = "extra_service_4_price"
	const val EXTRA_SERVICE_5_PRICE = "extra_service_5_price"
}
