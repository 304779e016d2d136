package com.evribex.mobile

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ServiceReminderAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        ServiceReminderScheduler.handleAlarm(context, intent)
    }
}
