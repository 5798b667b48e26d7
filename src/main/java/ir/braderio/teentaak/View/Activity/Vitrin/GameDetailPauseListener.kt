/*
 * Ignores download pause events, because the onPause override has an empty body.
 */
package ir.braderio.teentaak.View.Activity.Vitrin

import com.downloader.OnPauseListener

class GameDetailPauseListener : OnPauseListener {
    override fun onPause() {

    }
}
