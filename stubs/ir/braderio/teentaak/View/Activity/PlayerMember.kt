// Stand-in for an obscured member of ExoPlayer's SimpleExoPlayer that PlayClickListener,
// PauseClickListener and DecryptMusicPlayerActivity call as `player.y(Boolean)`: play on true,
// pause on false; the served ExoPlayer 2.14.2 has no such member. It hands on to the served
// setPlayWhenReady.
package ir.braderio.teentaak.View.Activity

import com.google.android.exoplayer2.SimpleExoPlayer

internal fun SimpleExoPlayer.y(playWhenReady: Boolean) {
    this.playWhenReady = playWhenReady
}
