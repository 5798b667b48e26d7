// Stand-in for an obscured ExoPlayer class the app names
// com.google.android.exoplayer2.trackselection.g_2: the track selections handed to n0.a.L(..) next
// to the TrackGroupArray. It holds the served ExoPlayer 2.14.2 TrackSelectionArray.
package com.google.android.exoplayer2.trackselection

class g_2(@JvmField val selections: TrackSelectionArray)
