package common.app.module.core

import android.app.PendingIntent

/** A notification the organizer blocked: its store row, app and texts, and the intent it would have opened. */
data class BlockedNotification(
    val id: Long,
    val packageName: String,
    val title: CharSequence?,
    val content: CharSequence?,
    val contentIntent: PendingIntent?,
)
