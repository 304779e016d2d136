/*
 * Maps each admin bridge broadcast to one action: sending or scheduling a custom notification,
 * saving service prices, or saving notification settings and rescheduling reminders. Extras are
 * read with the contract's keys, and a missing string extra becomes an empty string. An action
 * matching none of the four branches does nothing.
 */
package com.evribex.mobile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NotificationAdminBridgeReceiver : BroadcastReceiver() {

	override fun onReceive(context: Context, intent: Intent?) {
		if (intent == null) {
			return
		}

		when (intent.action) {
			NotificationAdminBridgeContract.ACTION_SEND_CUSTOM_NOTIFICATION_NOW -> {
				val title = intent.getStringExtra(NotificationAdminBridgeContract.EXTRA_CUSTOM_TITLE).orEmpty()
				val text = intent.getStringExtra(NotificationAdminBridgeContract.EXTRA_CUSTOM_TEXT).orEmpty()
				AdminCustomNotificationDispatcher.sendNow(context, title, text)
			}

			NotificationAdminBridgeContract.ACTION_SCHEDULE_CUSTOM_NOTIFICATION -> {
				val title = intent.getStringExtra(NotificationAdminBridgeContract.EXTRA_CUSTOM_TITLE).orEmpty()
				val text = intent.getStringExtra(NotificationAdminBridgeContract.EXTRA_CUSTOM_TEXT).orEmpty()
				val triggerAtMillis = intent.getLongExtra(
					NotificationAdminBridgeContract.EXTRA_CUSTOM_TRIGGER_AT_MILLIS,
					0L
				)
				AdminCustomNotificationDispatcher.schedule(
					context = context,
					title = title,
					text = text,
					triggerAtMillis = triggerAtMillis
				)
			}

			NotificationAdminBridgeContract.ACTION_UPDATE_SERVICE_PRICES -> {
				// Each missing price is passed on as an empty string.
				val settings = ServicePriceSettings(
					service1Price = intent.getStringExtra(NotificationAdminBridgeContract.EXTRA_SERVICE_1_PRICE).orEmpty(),
					service2Price = intent.getStringExtra(NotificationAdminBridgeContract.EXTRA_SERVICE_2_PRICE).orEmpty(),
					service3Price = intent.getStringExtra(NotificationAdminBridgeContract.EXTRA_SERVICE_3_PRICE).orEmpty(),
					service4Price = intent.getStringExtra(NotificationAdminBridgeContract.EXTRA_SERVICE_4_PRICE).orEmpty(),
					service5Price = intent.getStringExtra(NotificationAdminBridgeContract.EXTRA_SERVICE_5_PRICE).orEmpty()
				)
				ServicePriceSettingsStore.save(context, settings)
			}

			NotificationAdminBridgeContract.ACTION_UPDATE_NOTIFICATION_SETTINGS -> {
				// Missing extras take the same values as the store's defaults (enabled, 180 days,
				// expiry call on); missing texts become empty strings that the store's normalize
				// replaces with default texts, and the day count is clamped to 1..365 on save.
				val settings = NotificationAdminSettings(
					enabled = intent.getBooleanExtra(
						NotificationAdminBridgeContract.EXTRA_ENABLED,
						true
					),
					firstReminderDaysBefore = intent.getIntExtra(
						NotificationAdminBridgeContract.EXTRA_FIRST_REMINDER_DAYS_BEFORE,
						180
					),
					title = intent.getStringExtra(NotificationAdminBridgeContract.EXTRA_TITLE).orEmpty(),
					firstReminderText = intent.getStringExtra(
						NotificationAdminBridgeContract.EXTRA_FIRST_REMINDER_TEXT
					).orEmpty(),
					expiryText = intent.getStringExtra(
						NotificationAdminBridgeContract.EXTRA_EXPIRY_TEXT
					).orEmpty(),
					expiryCallEnabled = intent.getBooleanExtra(
						NotificationAdminBridgeContract.EXTRA_EXPIRY_CALL_ENABLED,
						true
					)
				)
				NotificationAdminSettingsStore.save(context, settings)
				// Runs after the save and is the same call MainActivity makes at startup, so
				// reminder scheduling is requested again each time these settings change.
				ServiceReminderScheduler.ensureScheduledFromStoredWarranty(context)
			}
		}
	}
}
