// Stand-in for an obscured ExoPlayer class the app names com.google.android.exoplayer2.source.s:
// ExoVideoPlayer builds it as s.d(factory).a(uri) for the content types that are not HLS. It is the
// served ExoPlayer 2.14.2 ProgressiveMediaSource for that URI, reading through the factory.
package com.google.android.exoplayer2.source

import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.upstream.DataSource

class s private constructor(source: MediaSource) : v(source) {
    class d(private val factory: DataSource.Factory) {
        fun a(uri: Uri): s = s(ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(uri)))
    }
}
