/*
 * On click, sets playWhenReady on the shared player, resuming playback from where it paused.
 */
package ir.braderio.teentaak.View.Activity

import android.view.View
import com.google.android.exoplayer2.SimpleExoPlayer

class PlayClickListener(private  val  player: SimpleExoPlayer) : View.OnClickListener {
    override fun onClick(v: View?) {
           player.playWhenReady = true
    }

}
