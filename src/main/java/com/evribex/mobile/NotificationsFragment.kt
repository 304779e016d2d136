/*
 * Shows the stored notification history as a vertical list of inflated cards, or an empty-state
 * text when the history is empty. onViewCreated binds both views and renders once. onResume
 * renders again, so entries appended while the screen was away appear. Each render clears the
 * container and rebuilds every card from NotificationHistoryStore.load.
 */
package com.evribex.mobile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotificationsFragment : Fragment(R.layout.fragment_notifications) {
    private lateinit var emptyStateView: TextView
    private lateinit var listContainer: LinearLayout
    /**
     * The formatter is created on first use with the device locale, using a day.month.year pattern
     * and a 24-hour clock.
     */
    private val timestampFormatter by lazy {
        SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyStateView = view.findViewById(R.id.textNotificationsEmpty)
        listContainer = view.findViewById(R.id.notificationsListContainer)
        renderHistory()
    }

    override fun onResume() {
        super.onResume()
        // Skips rendering while the lateinit container is unassigned, since reading it then would
        // throw.
        if (::listContainer.isInitialized) {
            renderHistory()
        }
    }

    private fun renderHistory() {
        // Returns quietly when the fragment has no context attached.
        val context = context ?: return
        val items = NotificationHistoryStore.load(context)
        // Clearing first keeps repeated renders, such as one per resume, from duplicating cards.
        listContainer.removeAllViews()

        if (items.isEmpty()) {
            emptyStateView.visibility = View.VISIBLE
            return
        }
        emptyStateView.visibility = View.GONE

        val inflater = LayoutInflater.from(context)
        items.forEach { item ->
            val cardView = inflater.inflate(R.layout.item_notification_history, listContainer, false)
            cardView.findViewById<TextView>(R.id.textNotificationMeta).text = getString(
                R.string.notifications_item_meta,
                formatTimestamp(item.createdAtMillis),
                item.source
            )
            cardView.findViewById<TextView>(R.id.textNotificationTitle).text = item.title
            cardView.findViewById<TextView>(R.id.textNotificationBody).text = item.text
            listContainer.addView(cardView)
        }
    }

    private fun formatTimestamp(timestamp: Long): String {
        // If formatting fails, the unknown-time string resource is shown instead of throwing.
        return runCatching {
            timestampFormatter.format(Date(timestamp))
        }.getOrElse { getString(R.string.notifications_time_unknown) }
    }
}
