// Stand-in for an obscured ExoPlayer class the app names com.google.android.exoplayer2.w0: the player
// ExoVideoPlayer builds with w0.b(context).a(), sets on a PlayerView, and drives with C0(source),
// y(Boolean), h(), q(listener) and E0(). It is the served ExoPlayer 2.14.2 SimpleExoPlayer; the
// obscured members hand on to it as their calls show (C0 sets the source and prepares it, y sets
// and h reads play-when-ready, q adds an n0.a listener, E0 releases).
package com.google.android.exoplayer2

import android.content.Context
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.trackselection.g_2

open class w0(builder: SimpleExoPlayer.Builder) : SimpleExoPlayer(builder) {

    class b(private val context: Context) {
        fun a(): w0 = w0(SimpleExoPlayer.Builder(context))
    }

    fun C0(source: MediaSource) {
        setMediaSource(source)
        prepare()
    }

    fun y(playWhenReady: Boolean) {
        setPlayWhenReady(playWhenReady)
    }

    fun h(): Boolean = getPlayWhenReady()

    fun E0() {
        release()
    }

    fun q(listener: n0.a) {
        @Suppress("DEPRECATION")
        addListener(object : Player.EventListener {
            override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) =
                listener.d(k0(playbackParameters))

            override fun onRepeatModeChanged(repeatMode: Int) = listener.f(repeatMode)

            override fun onIsPlayingChanged(isPlaying: Boolean) = listener.u(isPlaying)

            @Deprecated("served API")
            override fun onPositionDiscontinuity(reason: Int) = listener.x(reason)

            override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) =
                listener.L(trackGroups, g_2(trackSelections))

            override fun onIsLoadingChanged(isLoading: Boolean) = listener.e(isLoading)

            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) =
                listener.z(playWhenReady, reason)

            @Deprecated("served API")
            override fun onSeekProcessed() = listener.l()

            override fun onPlayerError(error: ExoPlaybackException) = listener.j(error)
        })
    }
}
