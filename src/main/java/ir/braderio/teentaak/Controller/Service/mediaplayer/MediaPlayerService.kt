/*
 * Plays a list of MediaItem objects through ExoPlayer from a bound Android service, building a new
 * player for every track. A client gets the instance through MediaPlayerBinder, then calls
 * setMediaType, setListener and setData; setData loads the start item through setRepeatMode and
 * loadTrack. loadTrack releases the old player, initPlayer builds a new one, and createMediaSource
 * picks an HLS or progressive source read from a file or from the network. When tracks change, an
 * ElapsedTimer reports per-second progress to the PlayerControls listener and calls playNext at
 * the end of a track. Audio focus, phone calls, the noisy broadcast and notification intents all
 * pause or resume playback through shared flags such as focusSuppressed.
 */
package ir.braderio.teentaak.Controller.Service.mediaplayer

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import android.widget.Toast

import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource

import ir.braderio.teentaak.R
import ir.braderio.teentaak.Controller.Service.mediaplayer.RepeatMode as PlayMode

/**
 * Acts as both the Android Service and the MediaPlayerController that clients drive after binding.
 */
class MediaPlayerService : Service(), MediaPlayerController {
    /**
     * The same binder instance is returned on every bind, so all clients reach this one service
     * object.
     */
    private val binder: IBinder = MediaPlayerBinder()

    /**
     * Chooses the renderer, track selector and data source for each load; it stays
     * TYPE_AUDIO_ONLINE unless setMediaType is called before setData.
     */
    private var mediaType = PlaybackMediaType.TYPE_AUDIO_ONLINE
        private set
    /**
     * Assigned only in setData, so any playback method called before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var playlist: List<MediaItem>
    /**
     * Replaced on every loadTrack; releasePlayer checks isInitialized before touching it.
     */
    private lateinit var exoPlayer: SimpleExoPlayer
    /**
     * Position used by playNext and playPrevious, read as an index into playlist, or into
     * shuffleList when playMode is SHUFFLE.
     */
    private var currentIndex = 0
    private var telephonyManager: TelephonyManager? = null
    private var listener: PlayerControls? = null
    private var phoneStateListener: PhoneStateListener? = null
    private lateinit var noisyReceiver: BroadcastReceiver
    private var mediaSource: MediaSource? = null
    private var trackSelector: TrackSelector? = null
    private var playerListener: Player.EventListener? = null
    /**
     * Null means progress is not being tracked; resumeFromFocus does nothing while it is null, and
     * seekTo recreates it.
     */
    private var positionTimer: ElapsedTimer? = null
    private val userAgent = "Example MediaPlayer"
    private lateinit var audioManager: AudioManager
    private var audioFocusListener: AudioManager.OnAudioFocusChangeListener? = null
    private var renderersFactory: DefaultRenderersFactory? = null
    private var notificationHelper: MediaNotificationHelper? = null
    private var playMode = PlayMode.CIRCLE
    /**
     * Read only when playMode is SHUFFLE.
     */
    private lateinit var shuffleList: MutableList<MediaItem?>
    /**
     * Holds the status value of the loaded item, which the convert functions use to locate that
     * item in the other list.
     */
    private var currentItemId = 0

    //  دستور که فقط سیگنال دسترسی به فوکس انرا ندهدو خود پلیر را متوقف ندهد
    private var focusSuppressed = false
    private var transitioning = false
    /**
     * Set after the first loadTrack and not reset here, so the READY callback reaches the listener
     * only once some track has been prepared.
     */
    private var prepared = false
    /**
     * The timer is stopped before releasePlayer so onTick does not query a released player;
     * unregisterReceiver assumes onCreate already created noisyReceiver.
     */
    override fun onDestroy() {
        listener?.hideControls()
        listener = null
        unregisterReceiver(noisyReceiver)
        telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
        audioManager.abandonAudioFocus(audioFocusListener)
        positionTimer?.stop()
        releasePlayer()
        positionTimer = null
        super.onDestroy()
    }

    /**
     * The listener is removed first so that stop() and release() do not deliver callbacks into
     * playerListener; trackSelector and renderersFactory are kept for initPlayer to reuse.
     */
    private fun releasePlayer() {
        if (::exoPlayer.isInitialized) {
            playerListener?.let { exoPlayer.removeListener(it) }
            exoPlayer.stop()
            exoPlayer.clearMediaItems()
            exoPlayer.release()
        }
        mediaSource = null
    }

    /**
     * Writes each item's list position into its status field, so status later works as an
     * identity; for example, three items get 0, 1 and 2. This changes the caller's items in place.
     */
    private fun updateItemIndices() {
        run {
            var i = 0
            while (i < playlist.size) {
                playlist[i].status = i
                i++
            }
        }
    }

    /**
     * position of the current item in [shuffleList] when shuffle mode is on,
     * otherwise [currentIndex]
     */
    private val playIndex: Int
        private get() = if (playMode == PlayMode.SHUFFLE) convertNormalToShuffle(currentIndex) else currentIndex

    /**
     * position of the current item in [playlist] when shuffle mode is on,
     * otherwise [currentIndex]
     */
    private val dataIndex: Int
        private get() = if (playMode == PlayMode.SHUFFLE) convertShuffleToNormal() else currentIndex

    /**
     * Created once and attached to every rebuilt player, because initPlayer only calls this while
     * playerListener is null.
     */
    private fun createPlayerListener() {
        playerListener = object : Player.EventListener {
            override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
                // Fires for each newly loaded track. The old timer and its pending messages are
                // cleared before a new timer is made, and startProgressTimer must run before
                // resumeFromFocus, which returns early while positionTimer is null.
                positionTimer?.stop()
                positionTimer?.removeMessages(0)
                startProgressTimer()
                resumeFromFocus()
                if (listener != null) {
                    listener!!.toggleFullscreen()
                }
                transitioning = false
                if (playMode == PlayMode.REPEAT_ONLY) {
                    listener?.showControls()
                }
            }

            // Any playback error logs the cause and type, shows a toast and stops the service,
            // which then runs the onDestroy teardown.
            override fun onPlayerError(error: ExoPlaybackException) {
                logError("onPlayerError: " + error.cause?.message + " ErrorType " + error.type)
                Toast.makeText(applicationContext, getString(R.string.error_occurred), Toast.LENGTH_SHORT).show()
                stopSelf()
            }

            override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {}
            override fun onLoadingChanged(isLoading: Boolean) {}
            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
            override fun onIsPlayingChanged(isPlaying: Boolean) {}

            // ExoPlayer passes playWhenReady as the first argument, so focus is requested whenever
            // playback is wanted, including while buffering.
            override fun onPlayerStateChanged(isPlaying: Boolean, state: Int) {
                logDebug("onPlayerStateChanged -> state: $state")
                try {
                    // is ready
                    if (prepared && state == Player.STATE_READY) {
                        listener?.prepare()
                        // The duration is converted from milliseconds to whole seconds, so 215500
                        // ms is reported as 215.
                        listener?.onPlaybackStateChanged(exoPlayer.duration.toInt() / 1000)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (isPlaying) {
                    audioManager.requestAudioFocus(audioFocusListener,  // Use the music stream.
                            AudioManager.STREAM_MUSIC,  // Request permanent focus.
                            AudioManager.AUDIOFOCUS_GAIN)
                }
            }

            override fun onRepeatModeChanged(repeatMode: Int) {}
            override fun onPositionDiscontinuity(reason: Int) {}
            override fun onSeekProcessed() {}
        }
    }

    /**
     * Whichever media type is loaded first creates both the track selector and the renderers
     * factory, and later loads reuse them. After an online load, a local load keeps the adaptive
     * selector because renderersFactory is already set.
     */
    private fun initPlayer() {
        if (playerListener == null) {
            createPlayerListener()
        }
        when (mediaType) {
            PlaybackMediaType.TYPE_AUDIO_ONLINE, PlaybackMediaType.TYPE_VIDEO_ONLINE -> if (trackSelector == null) {
                val bandwidthMeter = DefaultBandwidthMeter()
                val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
                trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
                renderersFactory = DefaultRenderersFactory(this)
            }
            PlaybackMediaType.TYPE_AUDIO_LOCAL, PlaybackMediaType.TYPE_VIDEO_LOCAL -> {
                if (renderersFactory == null) {
                    renderersFactory = DefaultRenderersFactory(this)
                    trackSelector = DefaultTrackSelector()
                }
            }
        }
        // Both values are non-null after the when for the four listed types; a new SimpleExoPlayer
        // is built on every call.
        exoPlayer = SimpleExoPlayer.Builder(this, renderersFactory!!).setTrackSelector(trackSelector!!).build()
        exoPlayer.addListener(playerListener!!)

        // Only video types attach the player to the listener's view, and only if a listener was
        // set before this load.
        if (mediaType == PlaybackMediaType.TYPE_VIDEO_LOCAL || mediaType == PlaybackMediaType.TYPE_VIDEO_ONLINE) {
            if (listener != null) {
                val simpleExoPlayerView = listener!!.getPlayerView()
                simpleExoPlayerView?.player = exoPlayer
            }
        }
    }

    /**
     * The single-element array lets the anonymous listener update the counter. Starting at -1, the
     * first tick passes -1 and moves the counter to 0. Later ticks take the counter from the
     * player position in seconds and then add one. With a 215 s track, a player position of 214 s
     * makes the counter 215, which equals the duration and ends the track.
     */
    private fun startProgressTimer() {
        val sCurrentPosition = intArrayOf(-1)
        positionTimer = ElapsedTimer()
        positionTimer?.setListener(object : ElapsedTimer.ElapsedListener {
            override fun onTick(elapsedTime: Long) {
                val mFileDuration = exoPlayer.duration.toInt() / 1000
                // A zero-second duration skips the tick, so no end check runs for tracks shorter
                // than one second.
                if (mFileDuration == 0) {
                    return
                }
                if (sCurrentPosition[0] != -1) {
                    sCurrentPosition[0] = exoPlayer.currentPosition.toInt() / 1000
                }
                // Without a listener, no progress is reported and the end of a track is never
                // detected here.
                if (listener != null) {
                    listener!!.setResizeMode(sCurrentPosition[0]++)
                    val currentPosition = sCurrentPosition[0]
                    if (currentPosition == mFileDuration) {
                        positionTimer?.stop()
                        positionTimer?.removeMessages(0)
                        positionTimer = null
                        // Unless the mode is REPEAT_ONLY, playNext loads the next track;
                        // onPlaybackEnded is called in either case.
                        if(playMode!= PlayMode.REPEAT_ONLY)
                        playNext()
                        listener?.onPlaybackEnded()
                    }
                }
            }
        })
    }

    /**
     * Only detaches the controls listener; the player state is left unchanged.
     */
    public override fun play() {
        listener = null
    }

    /**
     * function to initialize what's needed to be initialized , once at creation time
     */
    private fun initComponents() {
        // Runs once from onCreate. It sets audioManager and noisyReceiver, which onDestroy and the
        // player listener use later.
        initNotificationHelper()
        registerPhoneListener()
        initAudioFocus()
        registerNoisyReceiver()
    }

    /**
     * creates the helper that builds the playback notification
     */
    private fun initNotificationHelper() {
        notificationHelper = MediaNotificationHelper(this)
    }

    /**
     * Outside shuffle mode, the last index wraps through playFirst: with 5 items, index 4 goes to
     * 0 and index 2 goes to 3. An empty playlist reaches playFirst and throws on playlist[0]. In
     * shuffle mode the wrap happens inline on shuffleList.
     */
    fun playNext() {
        val list: List<MediaItem?>
        var mFileDetailsModel: MediaItem? = null
        if (playMode != PlayMode.SHUFFLE) {
            list = playlist
            if (currentIndex >= playlist.size - 1) {
                //play first song
                playFirst()
                return
            } else {
                currentIndex += 1
                mFileDetailsModel = list[currentIndex]
            }
        } else {
            list = shuffleList
            currentIndex = if (currentIndex == shuffleList.size - 1) 0 else currentIndex + 1
            mFileDetailsModel = list[currentIndex]
        }
        currentItemId = mFileDetailsModel!!.status
        updateNotification(mFileDetailsModel, true)
        loadTrack(mFileDetailsModel)
    }

    /**
     * Does not wrap; at index 0 it does nothing.
     */
    fun playPrevious() {
        if (currentIndex > 0) {
            currentIndex -= 1
            val list: List<MediaItem?> = (if (playMode != PlayMode.SHUFFLE) playlist else shuffleList)
            val mFileDetailsModel: MediaItem = list[currentIndex]!!
            updateNotification(mFileDetailsModel, true)
            loadTrack(mFileDetailsModel)
        }
    }

    /**
     * Always reads from playlist, even in shuffle mode.
     */
    private fun playFirst() {
        currentIndex = 0
        if (listener != null) {
            listener!!.seekToPosition(currentIndex)
        }
        val mFileDetailsModel = playlist[currentIndex]
        currentItemId = mFileDetailsModel.status
        loadTrack(mFileDetailsModel)
        updateNotification(mFileDetailsModel, true)
    }

    /**
     * The position is in milliseconds. The timer is recreated if the end-of-track tick had cleared
     * it.
     */
    public override fun seekTo(pos: Long) {
        exoPlayer.seekTo(pos)
        if (positionTimer == null) {
            startProgressTimer()
        }
    }

    /**
     * The listener hears about the new item before the player is rebuilt. prepare() does not start
     * playback by itself; playback starts when onTracksChanged calls resumeFromFocus.
     */
    private fun loadTrack(mFileDetails: MediaItem) {
        if (listener != null) {
            listener!!.onTimelineChanged(mFileDetails, dataIndex)
        }
        releasePlayer()
        initPlayer()
        val source = createMediaSource(mFileDetails.uri)
        exoPlayer.prepare(source)
        prepared = true
        if (mediaType == PlaybackMediaType.TYPE_AUDIO_ONLINE || mediaType == PlaybackMediaType.TYPE_AUDIO_LOCAL) {
            // Passing false keeps ExoPlayer from managing focus itself, because this service
            // requests and handles focus through audioManager.
            exoPlayer.setAudioAttributes(AudioAttributes.DEFAULT, false)
        }
    }

    /**
     * Only audio types go to the foreground with notification id 1000; video types show no
     * notification.
     */
    private fun updateNotification(mFileDetailsModel: MediaItem, isPlaying: Boolean) {
        when (mediaType) {
            PlaybackMediaType.TYPE_AUDIO_ONLINE, PlaybackMediaType.TYPE_AUDIO_LOCAL -> startForeground(1000, notificationHelper?.build(mFileDetailsModel, isPlaying))
            else -> {
            }
        }
    }

    /**
     * Works as a play/pause toggle for "media.play" and the noisy receiver. Pausing sets
     * focusSuppressed so that focus and call callbacks are ignored until the next resume clears
     * it.
     */
    public override fun stop() {
        if (exoPlayer.playWhenReady) {
            focusSuppressed = true
            pauseFromFocus()
        } else {
            resumeFromFocus()
        }
    }

    /**
     * Does nothing before the first track change.
     */
    private fun resumeFromFocus() {
        if (positionTimer == null) {
            return
        }
        focusSuppressed = false
        exoPlayer.playWhenReady = true
        positionTimer?.resume()
        if (listener != null) {
            listener!!.onTimelineChanged(playlist[dataIndex], dataIndex)
        }
        updateNotification(playlist[playIndex], true)
    }

    /**
     * Leaves focusSuppressed unchanged, so a later AUDIOFOCUS_GAIN can resume playback. The timer
     * is stopped but kept, which lets resumeFromFocus continue it.
     */
    private fun pauseFromFocus() {
        if (exoPlayer.playWhenReady) {
            exoPlayer.playWhenReady = false
        }
        positionTimer?.stop()
        positionTimer?.removeMessages(0)
        if (listener != null) {
            listener!!.release()
        }
        updateNotification(playlist[playIndex], false)
    }

    /**
     * The type is chosen by the text after the last dot: "list.m3u8" selects HLS and "song.mp3"
     * selects progressive. "list.m3u8?x=1" yields "m3u8?x=1" and so is treated as progressive.
     */
    private fun createMediaSource(uri: Uri): MediaSource {
        val uriString = uri.toString()
        val ext = uriString.split(".").last()
        if (ext == "m3u8") {
            when (mediaType) {
                PlaybackMediaType.TYPE_AUDIO_LOCAL -> {
                    // The file is opened once only to resolve its Uri; if opening fails, the
                    // exception is printed and the given uri is used instead.
                    val dataSpec = DataSpec(uri)
                    val fileDataSource = FileDataSource()
                    try {
                        fileDataSource.open(dataSpec)
                    } catch (e: FileDataSource.FileDataSourceException) {
                        e.printStackTrace()
                    }
                    val fileUri = fileDataSource.uri ?: uri
                    fileDataSource.close()
                    // The factory creates a fresh FileDataSource each time the player needs one.
                    val factory = DataSource.Factory { FileDataSource() }
                    if (fileUri != null) {
                        mediaSource = HlsMediaSource.Factory(factory).createMediaSource(fileUri)
                    }
                }
                PlaybackMediaType.TYPE_AUDIO_ONLINE -> {
                    val bandwidthMeter = DefaultBandwidthMeter()
                    val dataSourceFactory = DefaultDataSourceFactory(this, userAgent, bandwidthMeter)
                    mediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
                }
                PlaybackMediaType.TYPE_VIDEO_LOCAL, PlaybackMediaType.TYPE_VIDEO_ONLINE -> mediaSource = HlsMediaSource.Factory(DefaultDataSourceFactory(this, userAgent)).createMediaSource(uri)
            }
        } else {
            when (mediaType) {
                PlaybackMediaType.TYPE_AUDIO_LOCAL -> {
                    val dataSpec = DataSpec(uri)
                    val fileDataSource = FileDataSource()
                    try {
                        fileDataSource.open(dataSpec)
                    } catch (e: FileDataSource.FileDataSourceException) {
                        e.printStackTrace()
                    }
                    val fileUri = fileDataSource.uri ?: uri
                    fileDataSource.close()
                    val factory = DataSource.Factory { FileDataSource() }
                    mediaSource = ProgressiveMediaSource.Factory(factory).createMediaSource(fileUri)
                }
                PlaybackMediaType.TYPE_AUDIO_ONLINE -> {
                    val bandwidthMeter = DefaultBandwidthMeter()
                    val dataSourceFactory = DefaultDataSourceFactory(this, userAgent, bandwidthMeter)
                    mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
                }
                PlaybackMediaType.TYPE_VIDEO_LOCAL, PlaybackMediaType.TYPE_VIDEO_ONLINE -> mediaSource = ProgressiveMediaSource.Factory(DefaultDataSourceFactory(this, userAgent)).createMediaSource(uri)
            }
        }
        // Every branch assigns mediaSource, and the field holds it until releasePlayer clears it.
        return mediaSource!!
    }

    /**
     * A null start position only stores and renumbers the list. A non-null one immediately loads
     * and plays that item, using whatever mediaType and listener are set at that moment.
     */
    public override fun setData(mDataList: List<MediaItem>, startposition: Int?) {
        playlist = mDataList
        updateItemIndices()
        if (startposition != null) {
            currentIndex = startposition
            setRepeatMode(currentIndex)
        }
    }

    /**
     * Set this before setData so loadTrack's timeline callback and the video view attachment reach
     * it.
     */
    override fun setListener(mListener: PlayerControls) {
        listener = mListener
    }

    public override fun setMediaType(mMediaType: PlaybackMediaType) {
        mediaType = mMediaType
    }

    /**
     * plays the item at position [m]
     */
    public override fun setRepeatMode(m: Int) {
        // An index outside the list throws. The notification is posted before the track loads.
        currentIndex = m
        val list: List<MediaItem?> = (if (playMode != PlayMode.SHUFFLE) playlist else shuffleList)
        val mReference: MediaItem = list[playIndex]!!
        currentItemId = mReference.status
        updateNotification(mReference, true)
        loadTrack(mReference)
    }

    /**
     * search the shuffle-list for the current item and return its position there,
     * falling back to the item at [i] of the playlist
     */
    private fun convertNormalToShuffle(i: Int): Int {
        // playlist[i] is read before either search, so an out-of-range i throws even when the
        // first pass would match. If currentItemId 3 sits at shuffle position 1, the function
        // returns 1.
        val itemIdToSearchFor = playlist[i].status
        run {
            var x = 0
            while (x < shuffleList.size) {
                if (shuffleList[x]!!.status == currentItemId) {
                    return x
                }
                x++
            }
        }
        run {
            var x = 0
            while (x < shuffleList.size) {
                if (shuffleList[x]!!.status == itemIdToSearchFor) {
                    return x
                }
                x++
            }
        }
        logError("convertPosNormalToShuffle: could not convert")
        return 0
    }

    /**
     * search normal-list for the current item and return the position of that item
     */
    private fun convertShuffleToNormal(): Int {
        // Because updateItemIndices sets status to the list position, this returns currentItemId
        // whenever it is within the list; for example, 3 returns 3.
        var x = 0
        while (x < playlist.size) {
            if (playlist[x].status == currentItemId) {
                return x
            }
            x++
        }
        logError("convertPosShuffleToNormal: could not convert")
        return 0
    }

    /**
     * The broadcast fires when audio output is about to switch to the speaker, such as when
     * headphones are unplugged. It pauses only if playing and goes through stop(), so playback
     * stays paused until toggled again.
     */
    private fun registerNoisyReceiver() {
        noisyReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (this@MediaPlayerService::exoPlayer.isInitialized && exoPlayer.playWhenReady) {
                    stop()
                }
            }
        }
        registerReceiver(noisyReceiver, IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
    }

    /**
     * Callbacks are ignored while the user has paused. Both kinds of loss pause playback, and
     * other focus changes such as ducking leave it unchanged.
     */
    private fun initAudioFocus() {
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        audioFocusListener = object : AudioManager.OnAudioFocusChangeListener {
            override fun onAudioFocusChange(focusChange: Int) {
                if (focusSuppressed) {
                    return
                }
                when (focusChange) {
                    AudioManager.AUDIOFOCUS_GAIN -> resumeFromFocus()
                    AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                        pauseFromFocus()
                    }
                    AudioManager.AUDIOFOCUS_LOSS -> {
                        pauseFromFocus()
                    }
                }
            }
        }
    }

    /**
     * The null check keeps a second call from registering another listener.
     */
    private fun registerPhoneListener() {
        if (telephonyManager == null) {
            telephonyManager = this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            phoneStateListener = object : PhoneStateListener() {
                override fun onCallStateChanged(state: Int, callingNumber: String?) {
                    if (focusSuppressed) {
                        return
                    }
                    when (state) {
                        // These branches set playWhenReady directly, so the timer and notification
                        // keep their current state. When the call ends, playback resumes if it is
                        // not already playing, unless stop() paused it and suppressed these
                        // callbacks.
                        TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_RINGING -> {
                            if (this@MediaPlayerService::exoPlayer.isInitialized && exoPlayer.playWhenReady) {
                                exoPlayer.playWhenReady = false
                            }
                        }
                        TelephonyManager.CALL_STATE_IDLE -> {
                            if (this@MediaPlayerService::exoPlayer.isInitialized && !exoPlayer.playWhenReady) {
                                exoPlayer.playWhenReady = true
                            }
                        }
                    }
                }
            }
            telephonyManager?.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return binder
    }

    /**
     * A local binder, which gives clients in the same process a direct reference to the service.
     */
    inner class MediaPlayerBinder : Binder() {
        fun getService(): MediaPlayerService {
            return this@MediaPlayerService
        }
    }

    private fun logDebug(msg: String) {
        Log.d("MediaService", msg)
    }

    private fun logError(msg: String) {
        Log.e("MediaService", msg)
    }

    override fun onCreate() {
        super.onCreate()
        initComponents()
    }

    /**
     * Intents with no action return early. "media.play" toggles through stop(), and unknown
     * actions are ignored. START_NOT_STICKY means the system does not recreate the service after
     * killing it.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        if (intent.action == null) {
            return START_NOT_STICKY
        }
        when (intent.action) {
            "media.next" -> playNext()
            "media.previos" -> playPrevious()
            "media.play" -> stop()
            "media.exit" -> {
                stopForeground(true)
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    /**
     * Defers to Service, whose default returns false, so onRebind is not called.
     */
    override fun onUnbind(intent: Intent): Boolean {
        return super.onUnbind(intent)
    }

}
