// Stand-in for an obscured ExoPlayer type the app names com.google.android.exoplayer2.source.v: what
// ExoVideoPlayer's media sources are built as and hands to w0.C0(..). It is a served ExoPlayer
// 2.14.2 MediaSource that hands every call on to the source it wraps.
package com.google.android.exoplayer2.source

open class v(@JvmField val source: MediaSource) : MediaSource by source
