/*
 * Posts admin text notifications either at once or at a later time. sendNow and schedule first
 * trim and cap the title and text. schedule puts that payload and a generated notification id into
 * a broadcast PendingIntent and sets an alarm for it. When the alarm fires, the receiver calls
 * handleAlarm, which reads the extras back and posts them. Every post goes through
 * showNotification: it checks permission, makes sure the channel exists, posts a notification that
 * opens MainActivity, then records it in NotificationHistoryStore.
 */
package com.evribex.mobile

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import kotlin.math.abs

object AdminCustomNotificationDispatcher {
    /**
     * handleAlarm returns without doing anything for any intent whose action differs from this
     * value.
     */
    const val ACTION_FIRE_CUSTOM_NOTIFICATION = "com.evribex.mobile.action.FIRE_CUSTOM_NOTIFICATION"

    /**
     * Carries the id chosen when the alarm was scheduled, so the fired notification is posted
     * under that id.
     */
    private const val EXTRA_INTERNAL_NOTIFICATION_ID = "extra_internal_notification_id"

    /**
     * Returns false when the trimmed text is empty or when showNotification lacks permission. The
     * title never blocks a post, because a blank title falls back to the default one.
     */
    fun sendNow(context: Context, title: String, text: String): Boolean {
        val payload = normalizePayload(context, title, text)
        if (payload.second.isEmpty()) {
            return false
        }
        val notificationId = generateNotificationId()
        return showNotification(context, notificationId, payload.first, payload.second)
    }

    /**
     * True only means the alarm was set. Permission is checked later, when the alarm fires, so the
     * notification can still be dropped then.
     */
    fun schedule(context: Context, title: String, text: String, triggerAtMillis: Long): Boolean {
        val payload = normalizePayload(context, title, text)
        if (payload.second.isEmpty()) {
            return false
        }
        // A trigger time equal to or before now is rejected rather than fired at once.
        if (triggerAtMillis <= System.currentTimeMillis()) {
            return false
        }
        val alarmManager = context.getSystemService(AlarmManager::class.java) ?: return false
        val notificationId = generateNotificationId()
        // PendingIntents compare only action and component, not extras. Each call therefore gets
        // its own request code, so a new alarm does not replace an earlier pending one.
        val requestCode = generateRequestCode(notificationId)
        val pendingIntent = buildAlarmPendingIntent(
            context = context,
            requestCode = requestCode,
            notificationId = notificationId,
            title = payload.first,
            text = payload.second
        )
        // The RTC_WAKEUP wall-clock alarm may fire during Doze, but its timing is not exact.
        alarmManager.setAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            triggerAtMillis,
            pendingIntent
        )
        return true
    }

    fun handleAlarm(context: Context, intent: Intent?) {
        if (intent?.action != ACTION_FIRE_CUSTOM_NOTIFICATION) {
            return
        }
        val title = intent.getStringExtra(NotificationAdminBridgeContract.EXTRA_CUSTOM_TITLE).orEmpty()
        val text = intent.getStringExtra(NotificationAdminBridgeContract.EXTRA_CUSTOM_TEXT).orEmpty()
        // If the id extra is missing, a fresh time-based id is used instead.
        val notificationId = intent.getIntExtra(EXTRA_INTERNAL_NOTIFICATION_ID, generateNotificationId())
        // A scheduled payload is already normalized, so this pass leaves it unchanged. It still
        // applies the same limits to any extras that reach this method.
        val payload = normalizePayload(context, title, text)
        if (payload.second.isEmpty()) {
            return
        }
        showNotification(context, notificationId, payload.first, payload.second)
    }

    private fun buildAlarmPendingIntent(
        context: Context,
        requestCode: Int,
        notificationId: Int,
        title: String,
        text: String
    ): PendingIntent {
        val intent = Intent(context, AdminCustomNotificationAlarmReceiver::class.java).apply {
            action = ACTION_FIRE_CUSTOM_NOTIFICATION
            putExtra(EXTRA_INTERNAL_NOTIFICATION_ID, notificationId)
            putExtra(NotificationAdminBridgeContract.EXTRA_CUSTOM_TITLE, title)
            putExtra(NotificationAdminBridgeContract.EXTRA_CUSTOM_TEXT, text)
        }
        return PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Also posts the warranty reminders of ServiceReminderScheduler, with their own source and
     * call action. False means nothing was posted, because notifications are not permitted.
     */
    internal fun showNotification(
        context: Context,
        notificationId: Int,
        title: String,
        text: String,
        source: String = context.getString(R.string.notification_source_admin),
        action: NotificationCompat.Action? = null
    ): Boolean {
        // The runtime POST_NOTIFICATIONS permission exists only from API 33, so older versions
        // skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissionState = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            )
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }

        // Notifications on API 26 and later need an existing channel, so the channel is ensured
        // before building.
        AppNotifications.ensureChannel(context)
        val launchIntent = Intent(context, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        // Using notificationId as the request code gives each notification its own content
        // PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, AppNotifications.CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(text))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .apply { action?.let { addAction(it) } }
            .build()
        // Posting again with an id that is already shown replaces that notification.
        NotificationManagerCompat.from(context).notify(notificationId, notification)
        // History is written only after a successful post, never when permission was refused.
        NotificationHistoryStore.append(context, title, text, source)
        return true
    }

    /**
     * The default title is applied before the 120-character cap. A blank title becomes the default
     * title resource, while 350 characters of text keep only the first 300. Text is never
     * defaulted, so blank text stays empty and callers reject it.
     */
    private fun normalizePayload(context: Context, title: String, message: String): Pair<String, String> {
        val normalizedTitle = title
            .trim()
            .ifEmpty { context.getString(R.string.notification_custom_default_title) }
            .take(120)
        val normalizedMessage = message
            .trim()
            .take(300)
        return normalizedTitle to normalizedMessage
    }

    private fun generateNotificationId(): Int {
        // Keeps the low 32 bits of the current milliseconds as a non-negative number. Zero maps to
        // 1.
        val candidate = abs(System.currentTimeMillis().toInt())
        return if (candidate == 0) 1 else candidate
    }

    private fun generateRequestCode(notificationId: Int): Int {
        val nanoTime = System.nanoTime().toInt()
        // XOR with the low bits of nanoTime makes two calls with the same notificationId very
        // likely to get different codes.
        val combined = notificationId xor nanoTime
        val candidate = abs(combined)
        return if (candidate == 0) 1 else candidate
    }
}
