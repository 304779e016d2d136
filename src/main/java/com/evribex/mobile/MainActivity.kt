/*
 * Hosts a bottom-navigation shell where each menu item owns one section fragment, tagged
 * "section_<menu id>", which is created on first visit and afterwards only hidden or shown, so a
 * section keeps its state while others are in front. The visible section's id is kept in
 * activeMenuId, survives recreation through the saved-instance bundle, and drives both switching
 * and back handling. HomeFragment reaches other sections through HomeActions by changing the
 * selected bar item, the same path a tap takes.
 */
package com.evribex.mobile

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity(), HomeFragment.HomeActions {
    /**
     * Assigned in onCreate; the HomeActions methods use it, so they must not run before onCreate.
     */
    private lateinit var bottomNavigation: BottomNavigationView

    /**
     * Menu id of the section now shown; back handling finds the current fragment by this id's tag.
     */
    private var activeMenuId: Int = R.id.nav_home

    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            // No extra UI action is needed after permission response.
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        requestNotificationPermission()
        ServiceReminderScheduler.ensureScheduledFromStoredWarranty(this)

        bottomNavigation = findViewById(R.id.bottomNavigation)

        // On first creation Home is added synchronously with commitNow so its tag already resolves
        // when the selection below switches to it; on recreation the fragment manager restores the
        // sections itself, so adding again would create a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragmentContainer, HomeFragment(), fragmentTagFor(R.id.nav_home))
                .commitNow()
        } else {
            activeMenuId = savedInstanceState.getInt(KEY_ACTIVE_MENU_ID, R.id.nav_home)
        }

        // A saved id that is not one of the five sections falls back to Home.
        if (!isSupportedMenuId(activeMenuId)) {
            activeMenuId = R.id.nav_home
        }

        // Selecting a bottom navigation item switches the visible section.
        bottomNavigation.setOnItemSelectedListener { item ->
            switchToSection(item.itemId)
            true
        }
        // Setting the selection calls the listener above, so switchToSection shows the default or
        // restored section.
        bottomNavigation.selectedItemId = activeMenuId

        // The current section may consume back first (e.g. to close an open sub-screen).
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val currentFragment = supportFragmentManager.findFragmentByTag(fragmentTagFor(activeMenuId))
                    if (currentFragment is BackPressHandler && currentFragment.handleBackPressed()) {
                        return
                    }

                    // Disabling this callback while re-dispatching lets the default back handling
                    // run instead of coming back here. It is enabled again for the next back.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        )
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_ACTIVE_MENU_ID, activeMenuId)
        super.onSaveInstanceState(outState)
    }

    /**
     * Setting the selection instead of calling switchToSection keeps the bar highlight and the
     * visible section in step.
     */
    override fun openServices() {
        bottomNavigation.selectedItemId = R.id.nav_services
    }

    override fun openContacts() {
        bottomNavigation.selectedItemId = R.id.nav_contacts
    }

    override fun openAccount() {
        bottomNavigation.selectedItemId = R.id.nav_account
    }

    /**
     * Example: the first switch from Home to Services finds no fragment under the Services tag,
     * adds a new ServicesFragment, hides Home and shows Services; later switches reuse the found
     * fragment and only swap visibility.
     */
    private fun switchToSection(menuId: Int) {
        val fragmentManager = supportFragmentManager
        val targetTag = fragmentTagFor(menuId)
        var targetFragment = fragmentManager.findFragmentByTag(targetTag)

        val transaction = fragmentManager.beginTransaction().setReorderingAllowed(true)
        if (targetFragment == null) {
            targetFragment = createSectionFragment(menuId)
            transaction.add(R.id.fragmentContainer, targetFragment, targetTag)
        }

        // The list holds only fragments already added, so one added by this pending transaction is
        // not in it.
        fragmentManager.fragments.forEach { fragment ->
            if (fragment !== targetFragment && fragment.isVisible) {
                transaction.hide(fragment)
            }
        }

        // commit runs the transaction later on the main thread, while activeMenuId changes at
        // once.
        transaction.show(targetFragment).commit()
        activeMenuId = menuId
    }

    private fun createSectionFragment(menuId: Int): Fragment {
        return when (menuId) {
            R.id.nav_home -> HomeFragment()
            R.id.nav_services -> ServicesFragment()
            R.id.nav_contacts -> ContactsFragment()
            R.id.nav_notifications -> NotificationsFragment()
            R.id.nav_account -> AccountFragment()
            else -> HomeFragment()
        }
    }

    private fun fragmentTagFor(menuId: Int): String = "section_$menuId"

    private fun isSupportedMenuId(menuId: Int): Boolean {
        return menuId == R.id.nav_home || menuId == R.id.nav_services ||
            menuId == R.id.nav_contacts || menuId == R.id.nav_notifications ||
            menuId == R.id.nav_account
    }

    /**
     * The POST_NOTIFICATIONS runtime permission exists from Android 13 (TIRAMISU) on; earlier
     * versions need no request.
     */
    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return
        }

        val permissionGranted = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED

        if (!permissionGranted) {
            notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    companion object {
        private const val KEY_ACTIVE_MENU_ID = "key_active_menu_id"
    }
}
