package com.evribex.mobile

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationHistoryStoreTest {
    private fun store(json: String) = app.getSharedPreferences("notification_history_prefs", Context.MODE_PRIVATE)
        .edit().putString("items_json", json).commit()

    @Test
    fun keepsTheNewest300NewestFirst() {
        repeat(301) { NotificationHistoryStore.append(app, "n$it", "text", "source") }
        val items = NotificationHistoryStore.load(app)
        assertEquals(300, items.size)
        assertEquals("n300" to "n1", items.first().title to items.last().title)
    }

    @Test
    fun unparsableHistoryReadsEmptyAndTheNextAppendStartsOver() {
        store("[{\"text\": ")
        assertTrue(NotificationHistoryStore.load(app).isEmpty())
        NotificationHistoryStore.append(app, "t", "new", "s")
        assertEquals(listOf("new"), NotificationHistoryStore.load(app).map { it.text })
    }

    @Test
    fun storedEntriesWithoutTextAreSkippedAndMissingFieldsFallBack() {
        val before = System.currentTimeMillis()
        store(
            """[{"id": 1, "title": "no text", "text": "  "}, "not an object",
                {"text": "no id"}, {"id": 77, "created_at": 0, "text": "no time", "source": "s"}]"""
        )
        val (noId, noTime) = NotificationHistoryStore.load(app).also { assertEquals(2, it.size) }

        assertEquals(3L to "no id", noId.id to noId.text)
        assertTrue(noId.createdAtMillis in before..System.currentTimeMillis())
        assertEquals(app.getString(R.string.notification_custom_default_title), noId.title)
        assertEquals(app.getString(R.string.notification_source_default), noId.source)
        assertEquals(77L to 77L, noTime.id to noTime.createdAtMillis)
    }
}
