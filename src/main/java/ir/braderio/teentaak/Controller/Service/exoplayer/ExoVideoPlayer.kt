/*
 * Plays one video at a time in a given PlayerView with ExoPlayer, either from a URI in mode 1 or
 * from a local file read through DecryptingDataSourceFactory in mode 2. playMedia stores the mode.
 * Inside the storage-permission callback, createPlayer builds a fresh player and picks the
 * data-source factory, then playUri or playFile builds a progressive or HLS media source and
 * starts playback. A spinner added to the view at construction follows the loading state, and an
 * audio-focus listener pauses and resumes the player. release frees the player and gives focus
 * back.
 */
package ir.braderio.teentaak.Controller.Service.exoplayer

import android.content.Context
import android.media.AudioManager
import android.net.Uri
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerView as SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.util.Util

import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.checkStoragePermission
import ir.braderio.teentaak.Controller.Service.DecryptingDataSourceFactory

import app.settings.getVideoFile

import java.io.File

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class ExoVideoPlayer(mContext: Context, mSimpleExoPlayerView: SimpleExoPlayerView) {
    /**
     * Assigned only in createPlayer, and createMediaSource reads it. If playFile is called before
     * createPlayer, the lateinit access throws inside playFile's try block and nothing plays.
     */
    private lateinit var dataSourceFactory: DataSource.Factory
    /**
     * Null until the first createPlayer. Each later createPlayer releases the old instance and
     * replaces it, so every use goes through ?. and does nothing when no player exists.
     */
    private var player: SimpleExoPlayer? = null
    private val context: Context = mContext
    private lateinit var progressBar: ProgressBar
    /**
     * 1 plays a URI through the plain factory and 2 plays a local file through the decrypting
     * factory. playMedia sets it before the player is built.
     */
    private var mode = 1
    private val playerView = mSimpleExoPlayerView
    /**
     * This field and focusListener stay null until requestAudioFocus2 runs. The playback listener
     * and release check audioManager before using it.
     */
    private var audioManager: AudioManager? = null
    private var focusListener: AudioManager.OnAudioFocusChangeListener? = null

    /**
     * The spinner is attached as soon as the object is built, so it stays visible until the player
     * first reports that loading has stopped.
     */
    init {
        initProgressBar()
    }

    /**
     * Any failure, including the IllegalStateException from createMediaSource for an unsupported
     * type, is printed and swallowed. The player is then left with no media set.
     */
    private fun playUri(uri: Uri) {
        try {
            createMediaSource(uri)?.let {
                player?.setMediaSource(it)
                player?.prepare()
                startPlayer()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }




    /**
     * DefaultDataSourceFactory sends http and https URIs to the HTTP factory and serves file,
     * asset and content URIs itself, so mode 1 accepts both remote and local URIs.
     */
    private fun createDataSourceFactory(): DataSource.Factory {
        return DefaultDataSourceFactory(context, createHttpDataSourceFactory())
    }


    /**
     * The type comes from the URI's extension or the override. For example, a.m3u8 gives TYPE_HLS,
     * a.mp4 gives TYPE_OTHER and becomes a progressive source, and a.mpd gives TYPE_DASH and
     * reaches the throw. No caller in this class passes overrideExtension.
     */
    private fun createMediaSource(uri: Uri, overrideExtension: String? = null): MediaSource? {
        // content type inferred from the URI and the optional extension
        val type = Util.inferContentType(uri, overrideExtension)
        return when (type) {
            C.TYPE_OTHER -> {
                ProgressiveMediaSource
                    .Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(uri))
            }
            // C.TYPE_HLS builds an HLS source. Every other type except C.TYPE_OTHER is rejected.
            C.TYPE_HLS -> {
                HlsMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(uri))
            }
            else -> {
                throw IllegalStateException("Unsupported type: " + type)
            }
        }

    }











    // for all kinds of mode 1 is online .. 2 is offline encrypted
    private fun createFactoryForMode(): DataSource.Factory {
        // Any mode other than 2, not just 1, falls back to the plain factory.
        return when (this.mode) {
            1 -> {
                createDataSourceFactory()
            }
            2 -> {
                createEncryptedDataSourceFactory()
            }
            else -> createDataSourceFactory()
        }

    }

    /**
     * Builds an AES/CTR decrypting cipher from DataLoader's string key (its bytes in the default
     * charset) and a 16-byte IV. It passes the cipher, key spec and IV spec to
     * DecryptingDataSourceFactory. If getInstance or init throws, the trace is printed and the
     * factory still receives the cipher, which may be null or uninitialized. The String cast sits
     * outside the try.
     */
    private fun createEncryptedDataSourceFactory(): DecryptingDataSourceFactory {
        val iv =  ByteArray(16)
        val secretKey = DataLoader.getInstance().key as String
        val keySpec = SecretKeySpec(secretKey.toByteArray(), "AES")
        val ivSpec = IvParameterSpec(iv)
        var cipher: Cipher? = null
        try {
            cipher = Cipher.getInstance("AES/CTR/NoPadding")
            if (cipher != null) {
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return DecryptingDataSourceFactory(cipher, keySpec, ivSpec, DefaultBandwidthMeter())
    }

    /**
     * Only loading changes and play-when-ready changes are acted on; every other override is
     * empty.
     */
    private fun createPlayerListener(): Player.EventListener {
        return object : Player.EventListener {
            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {

            }

            override fun onRepeatModeChanged(repeatMode: Int) {

            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {

            }

            override fun onPositionDiscontinuity(reason: Int) {

            }

            override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            }

            override fun onIsLoadingChanged(isLoading: Boolean) {
                Log.d("ExoVideoPlayer", "onLoadingChanged() - isLoading -> $isLoading")
                // The spinner is shown while the player is loading media and set to GONE once
                // loading stops.
                if (isLoading) {
                    progressBar.visibility = View.VISIBLE
                } else {
                    progressBar.visibility = View.GONE
                }
            }


            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                Log.d("ExoVideoPlayer", "onPlayerStateChanged() - playWhenReady -> $playWhenReady")
                when (playWhenReady) {
                    // When playback is requested, the spinner is hidden and focus is requested
                    // again. While audioManager is still null, no request is made. A change to
                    // false leaves both untouched.
                    true -> {
                        progressBar.visibility = View.GONE
                        if (audioManager != null)
                            audioManager!!.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                    }
                    else -> {}
                }
            }


            override fun onSeekProcessed() {
            }

            override fun onPlayerError(error: ExoPlaybackException) {

            }


        }
    }

    /**
     * Releases any earlier player before building a new one and attaches the new player to the
     * view. It then picks the factory from the current mode. This must run before playUri or
     * playFile, since both read player and dataSourceFactory.
     */
    private fun createPlayer() {
        player?.release()
        this.player = SimpleExoPlayer.Builder(context).build()
        playerView.player = player
        player?.addListener(createPlayerListener())
        dataSourceFactory = createFactoryForMode()
    }




    /**
     * Creates a 100x100 pixel spinner centred with FrameLayout params. The ViewGroup cast holds
     * because PlayerView extends FrameLayout.
     */
    private fun initProgressBar() {
        progressBar = ProgressBar(context)
        val params: FrameLayout.LayoutParams = FrameLayout.LayoutParams(100, 100)
        params.gravity = Gravity.CENTER
        progressBar.layoutParams = params
        progressBar.visibility = View.VISIBLE
        (playerView as ViewGroup).addView(progressBar)
    }

    /**
     * The player is only built and started inside the block given to checkStoragePermission. Modes
     * other than 1 and 2 build a player but set no media.
     */
    private fun requestPermissionAndPlay(data: String) {
        context.checkStoragePermission({
            createPlayer()

            if(mode==1)
            {
                val uri: Uri = Uri.parse(data)

                playUri(uri)
            }
            else if(mode==2)
            {
                // The ".mp4?secure=true" variant is preferred when it exists. Otherwise the ".mp4"
                // variant is passed to playFile without checking that it exists.
                if (getVideoFile(data, ".mp4?secure=true").exists()) {
                    playFile(getVideoFile(data, ".mp4?secure=true"))

                } else {
                    playFile(getVideoFile(data, ".mp4"))

                }
            }


        })
    }

    private fun requestAudioFocus2() {
        // If the system service is unavailable, the method returns early and leaves both
        // audioManager and focusListener null.
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager? ?: return

        audioManager!!.let {
            // Full gain resumes playback, and full or transient loss pauses it. Other changes,
            // such as AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, are ignored.
            focusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
                when (focusChange) {
                    AudioManager.AUDIOFOCUS_GAIN -> startPlayer()
                    AudioManager.AUDIOFOCUS_LOSS -> pausePlayer()
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> pausePlayer()
                }
            }
            // The request result is not checked, so playback goes ahead even if focus is refused.
            it.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        }

    }

    private fun pausePlayer() {
        player?.let {
            // Writes only when the player is currently set to play; with a null player this does
            // nothing.
            if (it.playWhenReady == true) {
                it.playWhenReady = false
            }
        }
    }

    /**
     * Playback starts once the player is prepared. The write also fires onPlayWhenReadyChanged,
     * which asks for focus again when audioManager is set.
     */
    private fun startPlayer() {
        player?.let {
            it.playWhenReady = true
        }
    }

    /**
     * The mode is stored before requestPermissionAndPlay so that createPlayer picks the matching
     * factory. Each call then replaces focusListener, so release abandons only the latest
     * listener.
     */
    fun playMedia(mode: Int, data: String) {
        this.mode = mode
        requestPermissionAndPlay(data)
        requestAudioFocus2()

    }


    /**
     * Util.getUserAgent combines the given name with the app's version name, the Android release
     * and the ExoPlayer library version.
     */
    fun createHttpDataSourceFactory(): HttpDataSource.Factory {
        return DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(context, "Acme Exoplayer"))
    }

    /**
     * Focus is abandoned with the listener from the latest requestAudioFocus2. If focus was never
     * requested, audioManager is null and only the player is released.
     */
    fun release() {
        player?.release()
        audioManager?.abandonAudioFocus(focusListener)
    }

    fun pause() {
        pausePlayer()
    }

    fun resume() {
        startPlayer()
    }

    fun playFile(file: File) {
        try {
            val uri = Uri.fromFile(file)
            createMediaSource(uri)?.let {
                player?.setMediaSource(it)
                player?.prepare()
                startPlayer()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
