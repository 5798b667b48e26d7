package ir.norsabex.lib.Pushmanager.models

import android.app.PendingIntent
import android.content.Context

/** What the app's handler makes of a message: the notification to post and where a tap goes. */
data class NotificationData(
    val context: Context,
    val title: String,
    val body: String,
    val autoCancel: Boolean,
    val channelId: String,
    val pendingIntent: PendingIntent?
)
