// Stand-in for an obscured ExoPlayer class the app names com.google.android.exoplayer2.upstream.r_2:
// ExoVideoPlayer builds it as r_2(userAgent) for the HTTP factory (an HttpDataSource.b) it hands to
// p_2. It hands on to the served ExoPlayer 2.14.2 DefaultHttpDataSource.Factory with that user agent.
package com.google.android.exoplayer2.upstream

class r_2(userAgent: String) : HttpDataSource.b,
    HttpDataSource.Factory by DefaultHttpDataSource.Factory().setUserAgent(userAgent)
