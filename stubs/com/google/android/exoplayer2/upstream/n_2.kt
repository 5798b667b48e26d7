// Stand-in for an obscured ExoPlayer class the app names com.google.android.exoplayer2.upstream.n_2:
// built with no arguments and handed to DecryptingDataSourceFactory as the TransferListener told of
// every transfer. It hands on to a served ExoPlayer 2.14.2 DefaultBandwidthMeter, which measures the
// transfers it is told of.
package com.google.android.exoplayer2.upstream

@Suppress("DEPRECATION")
class n_2 private constructor(private val meter: DefaultBandwidthMeter) :
    TransferListener by meter, BandwidthMeter by meter {
    constructor() : this(DefaultBandwidthMeter())
}
