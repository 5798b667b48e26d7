/*
 * Drives playback of one track through a media player controller obtained from a connector.
 * Instances come only from fromMusic or fromDetails, which store the activity, media type,
 * listener and track. The first play or playTrack with no controller calls prepareMedia. That call
 * queues the track, unbinds the previous connector, then creates and binds a new one. The
 * connector's callback stores the controller and hands it the listener, type and queue. After
 * that, playback calls go straight to the controller, and release tears the connector down.
 */
package ir.braderio.teentaak.Controller.Service.exoplayer

import android.app.Activity
import android.util.Log
import ir.braderio.teentaak.Controller.Service.mediaplayer.MediaPlayerConnector
import ir.braderio.teentaak.Controller.Service.mediaplayer.MediaPlayerController
import ir.braderio.teentaak.Controller.Service.mediaplayer.PlaybackMediaType
import ir.braderio.teentaak.Controller.Service.mediaplayer.PlayerControls
import ir.braderio.teentaak.Model.MusicTrack
import ir.braderio.teentaak.Model.catalog.MusicItem

class MediaPlaybackHelper private constructor() {
    private var player: MediaPlayerController? = null
    private lateinit var mActivity: Activity
    private lateinit var mMediaServiceHandler: PlayerControls
    private lateinit var mMediaType: PlaybackMediaType
    private var mediaItem: MusicTrack? = null
    companion object {
        /**
         * The connector lives in the companion, so every helper shares one: preparing any helper
         * unbinds the connector that another helper bound.
         */
        private var loader: MediaPlayerConnector? = null
        fun fromMusic(
            activity: Activity,
            mediaType: PlaybackMediaType,
            mediaServiceHandler: PlayerControls,
            music: MusicItem,
            link: String
        ): MediaPlaybackHelper {
            val helper = MediaPlaybackHelper()
            helper.mActivity = activity
            helper.mMediaType = mediaType
            helper.mMediaServiceHandler = mediaServiceHandler
            helper.mediaItem = MusicTrack.fromMusic(music,link)
           return helper
        }

        fun fromDetails(
            activity: Activity,
            mediaType: PlaybackMediaType,
            mediaServiceHandler: PlayerControls,
            title: String,
            artist: String,
            link: String,
            thumbnails: String,
            id: String
        ): MediaPlaybackHelper {
            val helper = MediaPlaybackHelper()
            helper.mActivity = activity
            helper.mMediaType = mediaType
            helper.mMediaServiceHandler = mediaServiceHandler
            helper.mediaItem = MusicTrack(
                title,
                artist,
                link,
                0,
                thumbnails,
                id
            )
           return helper
        }

        private fun pauseLoader() {
            loader?.apply {
                stopService()
            }
        }

        private fun stopLoader() {
            loader?.apply {
                unbindFromService()
            }
        }

        /**
         * Unbinds first, then stops the service, then forgets the connector. If either call
         * throws, the exception is printed and loader keeps its value.
         */
        fun release() {
            try {
                loader?.apply {
                    stopLoader()
                    pauseLoader()
                    loader = null
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

    }
    /**
     * Tracks are only ever added here, and setData always starts from index 0, the first track
     * added.
     */
    private val queue: ArrayList<MusicTrack> = ArrayList()


    /**
     * Passing a track replaces mediaItem before it is queued; with no argument, the stored track
     * is queued again.
     */
    private fun prepareMedia(e: MusicTrack? = null) {
        e?.apply {
            mediaItem = this
        }
        mediaItem?.let {
            queue.add(it)
        }
        stopLoader()
        loader  = MediaPlayerConnector(mActivity)
        { localMediaPlayback ->
            player = localMediaPlayback
            // The listener and type are set first: setData loads the first track at once.
            player?.apply {
                setListener(mMediaServiceHandler)
                setMediaType(mMediaType)
                setData(queue, 0)
            }
        }
        loader?.bindToService()
    }

    fun playTrack(newIndex: Int) {
        player?.apply {
            setRepeatMode(newIndex)
        } ?: run {
            Log.d("ExoPlayerHelper", "media link: ${mediaItem?.uri}")
            prepareMedia(mediaItem)
        }
    }

    /**
     * Progress is multiplied by 1000 before seeking, so 42 becomes 42000. Only changes made by the
     * user cause a seek.
     */
    fun seekToProgress(fromUser: Boolean, progress: Int) {
        player?.let {
            if (fromUser) {
                it.seekTo(progress.toLong() * 1000)
                Log.d("ExoPlayerHelper", "onProgressChanged: $progress")
            }
        }
    }

    fun stop() {
        player?.let {
            it.stop()
        }
    }

    fun play() {
        if (player == null) {
            prepareMedia()
        } else {
            player?.stop()
        }

    }

    fun seekTo(value: Long) {
        player?.let {
            it.seekTo(value)
        }
    }

    fun restart() {
        player?.let {
            it.seekTo(0)
            it.stop()
        }

    }

    /**
     * Drops only the controller reference and leaves the connector bound. The next play or
     * playTrack prepares again and adds the track to the queue once more.
     */
    fun clearPlayer() {
        player = null

    }
}
