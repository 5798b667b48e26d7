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

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.k0
import com.google.android.exoplayer2.n0
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.g_2
import com.google.android.exoplayer2.ui.PlayerView as SimpleExoPlayerView
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.j_2
import com.google.android.exoplayer2.upstream.n_2
import com.google.android.exoplayer2.upstream.p_2
import com.google.android.exoplayer2.upstream.r_2
import com.google.android.exoplayer2.util.h0
import com.google.android.exoplayer2.w0

import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.checkStoragePermission
import ir.braderio.teentaak.Controller.Service.DecryptingDataSourceFactory

import app.settings.getVideoFile

import java.io.File

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Plays one media source at a time in the given view. mode picks the data source: 1 is network, 2
 * is decrypting, and any other value falls back to network.
 */
class ExoVideoPlayer(mContext: Context, mSimpleExoPlayerView: SimpleExoPlayerView) {
    private lateinit var dataSourceFactory: j_2.a
    private var player: w0? = null
    private val context: Context = mContext
    private lateinit var progressBar: ProgressBar
    private var mode = 1
    private val playerView = mSimpleExoPlayerView
    private var audioManager: AudioManager? = null
    private var focusListener: AudioManager.OnAudioFocusChangeListener? = null

    /**
     * The progress bar must exist before any player callback runs, because progressBar is lateinit
     * and the listener writes to it.
     */
    init {
        initProgressBar()
    }

    private fun playUri(uri: Uri) {
        try {
            // An unsupported type throws inside createMediaSource and is only logged by the catch
            // below, so nothing plays and the caller is not told.
            createMediaSource(uri)?.let {
                player?.C0(it)
                startPlayer()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }




    private fun createDataSourceFactory(): j_2.a {
        return p_2(context, createHttpDataSourceFactory())
    }


    /**
     * Reads dataSourceFactory, which only createPlayer sets. Calling this before createPlayer
     * throws UninitializedPropertyAccessException.
     */
    private fun createMediaSource(uri: Uri, overrideExtension: String? = null): com.google.android.exoplayer2.source.v? {
        // content type inferred from the URI and the optional extension
        val type = h0.Z(uri, overrideExtension)
        return when (type) {
            3 -> {
                com.google.android.exoplayer2.source.s
                    .d(dataSourceFactory)
                    .a(uri)
            }
            // Case 2 builds an HLS source. Every other value except 3 is rejected.
            2 -> {
                HlsMediaSource.Factory(dataSourceFactory)
                    .a(uri)
            }
            else -> {
                throw IllegalStateException("Unsupported type: " + type)
            }
        }

    }











    // for all kinds of mode 1 is online .. 2 is offline encrypted
    private fun createFactoryForMode(): j_2.a {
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
     * The key string's UTF-8 bytes are the AES key, so their length must be 16, 24 or 32. A
     * non-String key fails the cast.
     */
    private fun createEncryptedDataSourceFactory(): DecryptingDataSourceFactory {
        val iv =  ByteArray(16)
        val secretKey = DataLoader.getInstance().key as String
        val keySpec = SecretKeySpec(secretKey.toByteArray(), "AES")
        val ivSpec = IvParameterSpec(iv)
        var cipher: Cipher? = null
        // If getInstance or init fails, the error is only logged. The factory still receives the
        // cipher, which is then null or uninitialised.
        try {
            cipher = Cipher.getInstance("AES/CTR/NoPadding")
            if (cipher != null) {
                cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return DecryptingDataSourceFactory(cipher, keySpec, ivSpec, n_2())
    }

    private fun createPlayerListener(): n0.a {
        return object : n0.a {
            override fun d(playbackParameters: k0) {

            }

            override fun f(repeatMode: Int) {

            }

            override fun u(isPlaying: Boolean) {

            }

            override fun x(reason: Int) {

            }

            override fun L(trackGroups: TrackGroupArray, trackSelections: g_2) {
            }

            override fun e(isLoading: Boolean) {
                Log.d("ExoVideoPlayer", "onLoadingChanged() - isLoading -> $isLoading")
                if (isLoading) {
                    progressBar.visibility = View.VISIBLE
                } else {
                    progressBar.visibility = View.GONE
                }
            }


            /**
             * Only a true playWhenReady acts. Focus is re-requested on each start, but only once
             * requestAudioFocus2 has set audioManager.
             */
            override fun z(playWhenReady: Boolean, reason: Int) {
                Log.d("ExoVideoPlayer", "onPlayerStateChanged() - playWhenReady -> $playWhenReady")
                when (playWhenReady) {
                    true -> {
                        progressBar.visibility = View.GONE
                        if (audioManager != null)
                            audioManager!!.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                    }
                    else -> {}
                }
            }


            override fun l() {
            }

            override fun j(error: ExoPlaybackException) {

            }


        }
    }

    /**
     * Order matters here. The previous player is disposed first, and the factory is chosen from
     * the current mode before any media source is built.
     */
    private fun createPlayer() {
        player?.E0()
        this.player = w0.b(context).a()
        playerView.player = player
        player?.q(createPlayerListener())
        dataSourceFactory = createFactoryForMode()
    }




    private fun initProgressBar() {
        progressBar = ProgressBar(context)
        // The spinner is 100x100 pixels and centred. The cast below throws if the player view is
        // not a ViewGroup.
        val params: FrameLayout.LayoutParams = FrameLayout.LayoutParams(100, 100)
        params.gravity = Gravity.CENTER
        progressBar.layoutParams = params
        progressBar.visibility = View.VISIBLE
        (playerView as ViewGroup).addView(progressBar)
    }

    private fun requestPermissionAndPlay(data: String) {
        context.checkStoragePermission({
            createPlayer()

            // In mode 2, data is a file name. The ".mp4?secure=true" file wins when it exists,
            // otherwise ".mp4" is used. Other modes create the player but play nothing.
            if(mode==1)
            {
                val uri: Uri = Uri.parse(data)

                playUri(uri)
            }
            else if(mode==2)
            {
                if (getVideoFile(data, ".mp4?secure=true").exists()) {
                    playFile(getVideoFile(data, ".mp4?secure=true"))

                } else {
                    playFile(getVideoFile(data, ".mp4"))

                }
            }


        })
    }

    private fun requestAudioFocus2() {
        // If the audio service is unavailable, this returns early. The focus request in the player
        // listener is then skipped too.
        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager? ?: return

        audioManager!!.let {
            focusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
                when (focusChange) {
                    AudioManager.AUDIOFOCUS_GAIN -> startPlayer()
                    AudioManager.AUDIOFOCUS_LOSS -> pausePlayer()
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> pausePlayer()
                }
            }
            it.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
        }

    }

    private fun pausePlayer() {
        player?.let {
            if (it.h() == true) {
                it.y(false)
            }
        }
    }

    private fun startPlayer() {
        player?.let {
            it.y(true)
        }
    }

    fun playMedia(mode: Int, data: String) {
        // mode must be set first, because both the factory choice and the branch in
        // requestPermissionAndPlay read it.
        this.mode = mode
        requestPermissionAndPlay(data)
        requestAudioFocus2()

    }


    fun createHttpDataSourceFactory(): HttpDataSource.b {
        return r_2(h0.W(context, "Acme Exoplayer"))
    }

    fun release() {
        // player is not cleared here. A later playMedia builds a fresh one through createPlayer.
        player?.E0()
        audioManager?.abandonAudioFocus(focusListener)
    }

    fun pause() {
        pausePlayer()
    }

    fun resume() {
        startPlayer()
    }

    /**
     * Uses whichever factory the current mode selected, so in mode 2 the local file is read
     * through the decrypting source.
     */
    fun playFile(file: File) {
        try {
            val uri = Uri.fromFile(file)
            createMediaSource(uri)?.let {
                player?.C0(it)
                startPlayer()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
