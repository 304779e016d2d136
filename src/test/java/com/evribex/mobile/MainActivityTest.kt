package com.evribex.mobile

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val sections = listOf(
        R.id.nav_home to HomeFragment::class.java,
        R.id.nav_services to ServicesFragment::class.java,
        R.id.nav_contacts to ContactsFragment::class.java,
        R.id.nav_notifications to NotificationsFragment::class.java,
        R.id.nav_account to AccountFragment::class.java
    )

    @Test
    fun opensOnHomeShowsEachSectionAloneAndKeepsTheSectionAfterRecreate() {
        val launched = LaunchedApp()
        val fragments = launched.activity.supportFragmentManager.fragments
        assertEquals(listOf("section_${R.id.nav_home}"), fragments.map { it.tag })
        assertTrue(fragments.single().isVisible)

        for ((menuId, type) in sections) {
            launched.open(menuId)
            assertTrue(type.isInstance(launched.section(menuId)))
            launched.activity.supportFragmentManager.fragments.forEach { fragment ->
                assertEquals(fragment.tag, fragment.tag == "section_$menuId", fragment.isVisible)
            }
        }

        launched.open(R.id.nav_contacts)
        launched.controller.recreate()
        idle()
        assertEquals(R.id.nav_contacts, launched.navigation.selectedItemId)
        val restored = launched.activity.supportFragmentManager.fragments
        assertEquals(sections.size, restored.size)
        assertEquals(listOf("section_${R.id.nav_contacts}"), restored.filter { it.isVisible }.map { it.tag })
    }
}
