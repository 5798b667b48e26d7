// Stand-in for an obscured ExoPlayer type the app names com.google.android.exoplayer2.upstream.j_2,
// with its j_2.a: the factory ExoVideoPlayer keeps and hands to s.d(..) and HlsMediaSource.Factory.
// Both are the served ExoPlayer 2.14.2 DataSource and DataSource.Factory.
package com.google.android.exoplayer2.upstream

interface j_2 : DataSource {
    interface a : DataSource.Factory
}
