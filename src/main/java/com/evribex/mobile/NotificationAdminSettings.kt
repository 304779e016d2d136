/*
 * Admin-set warranty reminder options; the store clamps the day count and fills blank texts.
 */
package com.evribex.mobile

data class NotificationAdminSettings(
	val enabled: Boolean,
	val firstReminderDaysBefore: Int,
	val title: String,
	val firstReminderText: String,
	val expiryText: String,
	val expiryCallEnabled: Boolean
)
