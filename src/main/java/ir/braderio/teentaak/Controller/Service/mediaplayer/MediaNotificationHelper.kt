package ir.braderio.teentaak.Controller.Service.mediaplayer

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import ir.braderio.teentaak.Model.MusicTrack

/**
 * Builds the playback notification of [service]. Its buttons send the actions that
 * MediaPlayerService.onStartCommand handles (previous, play/pause, next, close) back to the same
 * service.
 */
class MediaNotificationHelper(private val service: Service) {

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Media playback", NotificationManager.IMPORTANCE_LOW)
            )
        }
    }

    /**
     * The title is the track's title (its artist below it), or the last part of the item's uri for
     * other items. isPlaying picks the pause or the play icon for the middle button.
     */
    fun build(item: MediaItem, isPlaying: Boolean): Notification {
        val track = item as? MusicTrack
        val playIcon = if (isPlaying) android.R.drawable.ic_media_pause else android.R.drawable.ic_media_play
        return NotificationCompat.Builder(service, CHANNEL_ID)
            .setSmallIcon(playIcon)
            .setContentTitle(track?.title ?: item.uri.lastPathSegment)
            .setContentText(track?.artist)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setOnlyAlertOnce(true)
            .setOngoing(isPlaying)
            .addAction(android.R.drawable.ic_media_previous, "Previous", action("media.previos", 1))
            .addAction(playIcon, if (isPlaying) "Pause" else "Play", action("media.play", 2))
            .addAction(android.R.drawable.ic_media_next, "Next", action("media.next", 3))
            .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Close", action("media.exit", 4))
            .setStyle(androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1, 2))
            .build()
    }

    private fun action(name: String, requestCode: Int): PendingIntent {
        val intent = Intent(service, service.javaClass).setAction(name)
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        return PendingIntent.getService(service, requestCode, intent, flags)
    }

    companion object {
        private const val CHANNEL_ID = "media_playback"
    }
}
