// Stand-in for an obscured ExoPlayer type the app names com.google.android.exoplayer2.n0, and its
// listener n0.a that ExoVideoPlayer overrides and hands to w0.q(..). w0 calls the listener back
// from the served ExoPlayer 2.14.2 player's events (see w0.kt); every member defaults to doing
// nothing.
package com.google.android.exoplayer2

import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.g_2

interface n0 {
    interface a {
        fun d(playbackParameters: k0) {}
        fun f(repeatMode: Int) {}
        fun u(isPlaying: Boolean) {}
        fun x(reason: Int) {}
        fun L(trackGroups: TrackGroupArray, trackSelections: g_2) {}
        fun e(isLoading: Boolean) {}
        fun z(playWhenReady: Boolean, reason: Int) {}
        fun l() {}
        fun j(error: ExoPlaybackException) {}
    }
}
