package com.evribex.mobile

import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager

/**
 * The app started as the launcher starts it, with its sections opened through the bottom
 * navigation as a person opens them.
 */
class LaunchedApp {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity get() = controller.get()
    val navigation: BottomNavigationView get() = activity.findViewById(R.id.bottomNavigation)

    fun open(menuId: Int): View {
        navigation.selectedItemId = menuId
        idle()
        return section(menuId).requireView()
    }

    fun section(menuId: Int) = activity.supportFragmentManager.findFragmentByTag("section_$menuId")!!
}

val app: Application get() = RuntimeEnvironment.getApplication()

val alarms: ShadowAlarmManager get() = shadowOf(app.getSystemService(AlarmManager::class.java))

val notifications: List<Notification>
    get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Sends a broadcast to the admin bridge as the admin app does, and lets it be delivered. */
fun sendToBridge(action: String, extras: Intent.() -> Unit = {}) {
    app.sendBroadcast(Intent(action).setPackage(app.packageName).apply(extras))
    idle()
}
