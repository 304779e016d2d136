/*
 * Keeps a capped, newest-first history of notifications as one JSON array string in private shared
 * preferences. append cleans up its inputs, reads the current list through loadMutable, puts the
 * new entry at the front, trims the list to the cap and writes the whole array back with persist.
 * load returns the same parsed list. Each write replaces the full stored string, so every append
 * rereads and rewrites all entries.
 */
package com.evribex.mobile

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

object NotificationHistoryStore {
    private const val PREFS_NAME = "notification_history_prefs"
    private const val KEY_ITEMS_JSON = "items_json"
    private const val MAX_ITEMS = 300

    fun append(context: Context, title: String, text: String, source: String) {
        // The title is trimmed first, and a blank one becomes the default title resource. Only
        // then is it cut to 120 characters.
        val normalizedTitle = title
            .trim()
            .ifEmpty { context.getString(R.string.notification_custom_default_title) }
            .take(120)
        val normalizedText = text.trim().take(500)
        // An entry whose text is blank after trimming is dropped, and nothing is read or
        // rewritten.
        if (normalizedText.isEmpty()) {
            return
        }
        val normalizedSource = source
            .trim()
            .ifEmpty { context.getString(R.string.notification_source_default) }
            .take(80)

        val items = loadMutable(context)
        // Inserting at index 0 keeps the list newest first. The id and createdAtMillis both come
        // from the current clock in milliseconds, read separately.
        items.add(
            0,
            NotificationHistoryItem(
                id = System.currentTimeMillis(),
                createdAtMillis = System.currentTimeMillis(),
                title = normalizedTitle,
                text = normalizedText,
                source = normalizedSource
            )
        )
        // Drops everything past the 300 newest entries. For example, a list of 301 after the
        // insert loses its last and oldest item.
        if (items.size > MAX_ITEMS) {
            items.subList(MAX_ITEMS, items.size).clear()
        }
        persist(context, items)
    }

    fun load(context: Context): List<NotificationHistoryItem> {
        return loadMutable(context)
    }

    private fun loadMutable(context: Context): MutableList<NotificationHistoryItem> {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // A missing key reads as null and becomes an empty string, which gives an empty list.
        val raw = prefs.getString(KEY_ITEMS_JSON, null).orEmpty()
        if (raw.isBlank()) {
            return mutableListOf()
        }
        // Any parse failure, such as malformed JSON, yields an empty list instead of throwing. A
        // following append would then overwrite the stored string with only its own entry.
        return runCatching {
            val array = JSONArray(raw)
            val result = mutableListOf<NotificationHistoryItem>()
            for (index in 0 until array.length()) {
                // Elements that are not objects are skipped, and so are entries with blank text,
                // which matches the rule in append.
                val item = array.optJSONObject(index) ?: continue
                val title = item.optString("title", "").trim()
                val text = item.optString("text", "").trim()
                if (text.isEmpty()) {
                    continue
                }
                // Without an id, the element's position plus one is used. For example, the third
                // element gets 3.
                val id = item.optLong("id", index + 1L)
                // Fall back to the id when created_at is missing or not positive
                val createdMillis = item.optLong("created_at", 0L).takeIf { it > 0L }
                    ?: item.optLong("id", System.currentTimeMillis())
                val source = item.optString("source", "").trim()
                result.add(
                    NotificationHistoryItem(
                        id = id,
                        createdAtMillis = createdMillis,
                        title = title.ifEmpty { context.getString(R.string.notification_custom_default_title) },
                        text = text,
                        source = source.ifEmpty { context.getString(R.string.notification_source_default) }
                    )
                )
            }
            result
        }.getOrDefault(mutableListOf())
    }

    private fun persist(context: Context, items: List<NotificationHistoryItem>) {
        val array = JSONArray()
        items.forEach { item ->
            array.put(
                JSONObject().apply {
                    put("id", item.id)
                    put("created_at", item.createdAtMillis)
                    put("title", item.title)
                    put("text", item.text)
                    put("source", item.source)
                }
            )
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_ITEMS_JSON, array.toString())
            .apply()
    }
}
