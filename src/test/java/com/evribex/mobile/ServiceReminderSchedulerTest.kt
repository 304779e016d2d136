package com.evribex.mobile

import android.Manifest
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServiceReminderSchedulerTest {
    private val day = 24L * 60L * 60L * 1000L
    private val warrantyEnd = System.currentTimeMillis() + 400L * day

    @Before
    fun grantNotifications() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun alarmTimes() = alarms.scheduledAlarms.map { it.triggerAtTime }.sorted()

    private fun updateSettings(extras: Intent.() -> Unit) =
        sendToBridge(NotificationAdminBridgeContract.ACTION_UPDATE_NOTIFICATION_SETTINGS, extras)

    @Test
    fun warrantyDateSetsBothRemindersAndTheExpiryOneOffersACall() {
        ServiceReminderScheduler.updateWarrantyDate(app, warrantyEnd)
        assertEquals(listOf(warrantyEnd - 180L * day, warrantyEnd), alarmTimes())

        alarms.fireAlarm(alarms.scheduledAlarms.single { it.triggerAtTime == warrantyEnd })
        idle()

        val notification = notifications.single()
        assertEquals(AppNotifications.CHANNEL_ID, notification.channelId)
        assertEquals(app.getString(R.string.notification_warranty_expiry_text), notification.extras.getString("android.text"))
        val call = notification.actions.single()
        assertEquals(app.getString(R.string.notification_action_call), call.title)
        val dial = shadowOf(call.actionIntent).savedIntent
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(AppSectionUrls.PHONE_NUMBER, dial.dataString)

        val entry = NotificationHistoryStore.load(app).single()
        assertEquals(app.getString(R.string.notification_source_warranty), entry.source)
        assertEquals(app.getString(R.string.notification_warranty_title), entry.title)
    }

    @Test
    fun bridgeSettingsCancelMoveAndNormalizeTheReminders() {
        ServiceReminderScheduler.updateWarrantyDate(app, warrantyEnd)
        val firstReminder = alarms.scheduledAlarms.minBy { it.triggerAtTime }

        updateSettings { putExtra(NotificationAdminBridgeContract.EXTRA_ENABLED, false) }
        assertEquals(emptyList<Long>(), alarmTimes())
        // An alarm that fires after reminders were disabled shows nothing.
        firstReminder.operation!!.send()
        idle()
        assertTrue(notifications.isEmpty())

        updateSettings { putExtra(NotificationAdminBridgeContract.EXTRA_FIRST_REMINDER_DAYS_BEFORE, 30) }
        assertEquals(listOf(warrantyEnd - 30L * day, warrantyEnd), alarmTimes())

        updateSettings {
            putExtra(NotificationAdminBridgeContract.EXTRA_FIRST_REMINDER_DAYS_BEFORE, 0)
            putExtra(NotificationAdminBridgeContract.EXTRA_TITLE, "  ")
            putExtra(NotificationAdminBridgeContract.EXTRA_EXPIRY_TEXT, "Гарантия истекает сегодня")
            putExtra(NotificationAdminBridgeContract.EXTRA_EXPIRY_CALL_ENABLED, false)
        }
        assertEquals(listOf(warrantyEnd - day, warrantyEnd), alarmTimes())
        updateSettings { putExtra(NotificationAdminBridgeContract.EXTRA_FIRST_REMINDER_DAYS_BEFORE, 1000) }
        assertEquals(listOf(warrantyEnd - 365L * day, warrantyEnd), alarmTimes())

        alarms.fireAlarm(alarms.scheduledAlarms.minBy { it.triggerAtTime })
        idle()
        val notification = notifications.single()
        assertEquals(app.getString(R.string.notification_warranty_title), notification.extras.getString("android.title"))
        assertEquals(app.getString(R.string.notification_warranty_half_year_text), notification.extras.getString("android.text"))
        assertNull(notification.actions)
    }

    @Test
    fun aPastWarrantyDateSetsNothing() {
        ServiceReminderScheduler.updateWarrantyDate(app, System.currentTimeMillis() - day)
        assertEquals(emptyList<Long>(), alarmTimes())
    }
}
