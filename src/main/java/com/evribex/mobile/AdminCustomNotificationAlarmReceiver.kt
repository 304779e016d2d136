/*
 * Forwards every broadcast to AdminCustomNotificationDispatcher.handleAlarm, which drops intents
 * lacking the fire-notification action.
 */
package com.evribex.mobile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AdminCustomNotificationAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        AdminCustomNotificationDispatcher.handleAlarm(context, intent)
    }
}
