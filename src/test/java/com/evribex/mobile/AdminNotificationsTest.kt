package com.evribex.mobile

import android.Manifest
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdminNotificationsTest {
    private val adminSource = app.getString(R.string.notification_source_admin)

    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    private fun send(title: String, text: String, triggerAtMillis: Long? = null) = sendToBridge(
        if (triggerAtMillis == null) NotificationAdminBridgeContract.ACTION_SEND_CUSTOM_NOTIFICATION_NOW
        else NotificationAdminBridgeContract.ACTION_SCHEDULE_CUSTOM_NOTIFICATION
    ) {
        putExtra(NotificationAdminBridgeContract.EXTRA_CUSTOM_TITLE, title)
        putExtra(NotificationAdminBridgeContract.EXTRA_CUSTOM_TEXT, text)
        triggerAtMillis?.let { putExtra(NotificationAdminBridgeContract.EXTRA_CUSTOM_TRIGGER_AT_MILLIS, it) }
    }

    private fun cards(view: View): List<List<String>> {
        val list = view.findViewById<ViewGroup>(R.id.notificationsListContainer)
        return (0 until list.childCount).map { index ->
            listOf(R.id.textNotificationMeta, R.id.textNotificationTitle, R.id.textNotificationBody)
                .map { list.getChildAt(index).findViewById<TextView>(it).text.toString() }
        }
    }

    @Test
    fun sentNotificationsAreShownAndListedNewestFirst() {
        grant()
        val launched = LaunchedApp()
        val view = launched.open(R.id.nav_notifications)
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.textNotificationsEmpty).visibility)

        send("Акция", "Скидка на чистку скважин")
        assertEquals(AppNotifications.CHANNEL_ID, notifications.single().channelId)
        send("Пустой текст", "   ")
        send(" ", "Плановый выезд мастера")
        launched.controller.pause().resume()

        assertEquals(View.GONE, view.findViewById<View>(R.id.textNotificationsEmpty).visibility)
        val shown = cards(view)
        assertEquals(
            listOf(
                listOf(app.getString(R.string.notification_custom_default_title), "Плановый выезд мастера"),
                listOf("Акция", "Скидка на чистку скважин")
            ),
            shown.map { it.drop(1) }
        )
        shown.forEach { assertTrue(it[0], it[0].matches(Regex("\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d · $adminSource"))) }
        assertEquals(2, notifications.size)
    }

    @Test
    fun scheduledNotificationIsShownWhenItsAlarmFires() {
        grant()
        val triggerAt = System.currentTimeMillis() + 60L * 60L * 1000L
        send("Напоминание", "Завтра приедет мастер", triggerAt)
        val alarm = alarms.scheduledAlarms.single()
        assertEquals(triggerAt, alarm.triggerAtTime)

        alarms.fireAlarm(alarm)
        idle()
        assertEquals("Завтра приедет мастер", notifications.single().extras.getString("android.text"))
        assertEquals(listOf("Напоминание" to adminSource), NotificationHistoryStore.load(app).map { it.title to it.source })

        send("Поздно", "Время уже прошло", System.currentTimeMillis() - 1000L)
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun withoutThePermissionNothingIsShownAndTheAppAsksForIt() {
        val launched = LaunchedApp()
        val request = shadowOf(launched.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), request.requestedPermissions.toList())

        send("Акция", "Скидка на чистку скважин")
        assertTrue(notifications.isEmpty())
        assertTrue(NotificationHistoryStore.load(app).isEmpty())
    }
}
