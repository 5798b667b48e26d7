// Stand-in for an obscured member of ExoPlayer's SimpleExoPlayer that MediaPlayerService calls as
// `exoPlayer.z0()` between stop() and release(); the served ExoPlayer 2.14.2 has no such member.
// It drops the player's media items through the served API.
package ir.braderio.teentaak.Controller.Service.mediaplayer

import com.google.android.exoplayer2.SimpleExoPlayer

internal fun SimpleExoPlayer.z0() {
    clearMediaItems()
}
