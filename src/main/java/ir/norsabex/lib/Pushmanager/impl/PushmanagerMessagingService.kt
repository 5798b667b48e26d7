package ir.norsabex.lib.Pushmanager.impl

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import ir.norsabex.lib.Pushmanager.models.NotificationData
import ir.norsabex.lib.Pushmanager.models.RemoteMessageData
import localpush.LocalPush
import java.util.concurrent.atomic.AtomicInteger

/**
 * The service the push service starts for each incoming message (declare the app's subclass in
 * the manifest with an intent filter for LocalPush.ACTION). The message becomes RemoteMessageData,
 * the app's handleNotificationPayload turns it into NotificationData, and that is posted as a
 * notification, each message under its own id.
 */
abstract class PushmanagerMessagingService : Service() {

    abstract fun handleNotificationPayload(
        context: Context,
        remoteMessageData: RemoteMessageData
    ): NotificationData

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        LocalPush.messageOf(intent)?.let { message ->
            val data = RemoteMessageData(message.title, message.body, message.data)
            notify(handleNotificationPayload(this, data))
        }
        stopSelf(startId)
        return START_NOT_STICKY
    }

    private fun notify(n: NotificationData) {
        val icon = n.context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.ic_dialog_info
        val notification = NotificationCompat.Builder(n.context, n.channelId)
            .setSmallIcon(icon)
            .setContentTitle(n.title)
            .setContentText(n.body)
            .setAutoCancel(n.autoCancel)
            .setContentIntent(n.pendingIntent)
            .build()
        NotificationManagerCompat.from(n.context).notify(nextId.incrementAndGet(), notification)
    }

    private companion object {
        val nextId = AtomicInteger()
    }
}
