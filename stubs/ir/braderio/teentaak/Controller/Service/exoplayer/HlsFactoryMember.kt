// Stand-in for an obscured member of ExoPlayer's HlsMediaSource.Factory that ExoVideoPlayer calls as
// `HlsMediaSource.Factory(factory).a(uri)` for a source.v; the served ExoPlayer 2.14.2 has no such
// member. It hands on to the served createMediaSource for that URI.
package ir.braderio.teentaak.Controller.Service.exoplayer

import android.net.Uri
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.v

internal fun HlsMediaSource.Factory.a(uri: Uri): v = v(createMediaSource(MediaItem.fromUri(uri)))
