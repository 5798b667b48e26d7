// Stand-in for an obscured ExoPlayer class the app names com.google.android.exoplayer2.k0: the value
// handed to n0.a.d(..) when the player's playback parameters change. It carries the served
// ExoPlayer 2.14.2 PlaybackParameters' speed and pitch.
package com.google.android.exoplayer2

class k0(@JvmField val speed: Float, @JvmField val pitch: Float) {
    constructor(parameters: PlaybackParameters) : this(parameters.speed, parameters.pitch)
}
