/*
 * Holds one stored notification record as kept by the history store.
 */
package com.evribex.mobile

data class NotificationHistoryItem(
    val id: Long,
    val createdAtMillis: Long,
    val title: String,
    val text: String,
    val source: String
)
