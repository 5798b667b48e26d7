/*
 * Turns each push payload into NotificationData for the push library. It logs the payload, builds
 * the intent the notification opens, and wraps that intent in an immutable PendingIntent with a
 * fresh request code. By default the intent opens the splash action. A data "type" of "cancel" or
 * "call" switches it to the main action, with module and consultant extras. A missing title or
 * body falls back to fixed text.
 */
package ir.braderio.teentaak.Controller.Service

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import app.main.AppConfig
import app.main.config.R
import ir.braderio.teentaak.Controller.MApp
import ir.norsabex.lib.Pushmanager.impl.PushmanagerMessagingService
import ir.norsabex.lib.Pushmanager.models.NotificationData
import ir.norsabex.lib.Pushmanager.models.RemoteMessageData

class PushNotificationService : PushmanagerMessagingService() {
    /**
     * The counter is seeded from the current time in seconds, and incrementAndGet below moves it
     * up by one per notification; a seed of 1000 gives 1001, then 1002.
     */
    companion object {
        /** One request code per notification, so no two notifications share a PendingIntent. */
        private val requestCodes = java.util.concurrent.atomic.AtomicInteger((System.currentTimeMillis() / 1000).toInt())
    }

    override fun handleNotificationPayload(
        context: Context,
        remoteMessageData: RemoteMessageData
    ): NotificationData {
        Log.d(
            "PushManager",
            "handlePayload - " + remoteMessageData.title + " - " + remoteMessageData.body
        )
        val smallImageUrl  = MApp.app.getString(R.string.schema)
        // This splash-action intent is what the notification opens for any type other than
        // "cancel" or "call", and also when reading the data fails.
        var notificationIntent = Intent()
        notificationIntent.action = AppConfig.splashAction
        try {
            val remoteData = remoteMessageData.data

            when {
                // A payload without data throws here, and the catch below keeps the splash intent.
                remoteData!!["type"] == "cancel" -> {
                    notificationIntent = Intent()
                    notificationIntent.action = AppConfig.mainAction
                    notificationIntent.putExtra("module_id", remoteData["module_id"])
                    notificationIntent.putExtra("type", remoteData["type"])
                    notificationIntent.putExtra("consultant_name", remoteData["consultant_name"])
                    notificationIntent.putExtra("consultant_avatar", remoteData["consultant_avatar"])
                }
                // Carries the same extras as "cancel", plus reserve_id.
                remoteData["type"] == "call"   -> {
                    notificationIntent = Intent()
                    notificationIntent.action = AppConfig.mainAction
                    notificationIntent.putExtra("module_id", remoteData["module_id"])
                    notificationIntent.putExtra("type", remoteData["type"])
                    notificationIntent.putExtra("consultant_name", remoteData["consultant_name"])
                    notificationIntent.putExtra("consultant_avatar", remoteData["consultant_avatar"])
                    notificationIntent.putExtra("reserve_id", remoteData["reserve_id"])

                }
                else     ->
                {
                    val defaultIntent = Intent()
                    defaultIntent.action = AppConfig.splashAction
                    defaultIntent.putExtra(
                        "type",
                        remoteMessageData.title ?: "Default Title ${remoteMessageData.body}" ?: "Default Message"
                    )
                }
            }

        } catch (e: Exception) {
            // Any failure while reading the data is printed and ignored. The notification is still
            // built with whatever intent exists at that point.
            e.printStackTrace()
        }
        // NEW_TASK lets the activity start from a non-activity context, and CLEAR_TASK drops the
        // app's existing task when the notification opens it.
        notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Each notification gets its own request code, so its PendingIntent keeps the extras of its
        // own payload. From Android 12 a PendingIntent must say whether it is mutable; this one is
        // immutable.
        val pIntent = PendingIntent.getActivity(context, requestCodes.incrementAndGet(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val title   = remoteMessageData.title ?: "Default Title"
        val body    = remoteMessageData.body ?: "Default Message"
        // autoCancel removes the notification when it is tapped, and every notification is posted
        // to the single channel "channel_global_notifications".
        return NotificationData(
            context           = context,
            title             = title,
            body              = body,
            autoCancel        = true,
            channelId         = "channel_global_notifications",
            pendingIntent     = pIntent)
    }
}
