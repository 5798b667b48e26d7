// Stand-in for an obscured ExoPlayer class the app names com.google.android.exoplayer2.upstream.p_2:
// ExoVideoPlayer builds it as p_2(context, httpFactory) for its network j_2.a. It hands on to the
// served ExoPlayer 2.14.2 DefaultDataSourceFactory over the given HTTP factory (which also reads
// local files and content URIs).
package com.google.android.exoplayer2.upstream

import android.content.Context

class p_2(context: Context, httpFactory: HttpDataSource.Factory) :
    j_2.a, DataSource.Factory by DefaultDataSourceFactory(context, httpFactory)
