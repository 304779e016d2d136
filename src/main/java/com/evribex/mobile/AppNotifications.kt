/*
 * Creates the single high-importance channel that every notification in these files is posted to.
 * On versions below API 26 it does nothing.
 */
package com.evribex.mobile

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

object AppNotifications {
    const val CHANNEL_ID = "service_reminders"

    /**
     * Repeated calls register the same id again. Android then updates the name and description but
     * keeps any importance the user has changed.
     */
    fun ensureChannel(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        val notificationManager = context.getSystemService(NotificationManager::class.java) ?: return
        val channel = NotificationChannel(
            CHANNEL_ID,
            context.getString(R.string.notification_channel_name),
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = context.getString(R.string.notification_channel_description)
        }
        notificationManager.createNotificationChannel(channel)
    }
}
