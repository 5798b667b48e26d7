/*
 * Ignores download start and resume events, because onStartOrResume has an empty body.
 */
package ir.braderio.teentaak.View.Activity.Vitrin

import com.downloader.OnStartOrResumeListener

class GameDetailStartOrResumeListener : OnStartOrResumeListener {
    override fun onStartOrResume() {

    }
}
