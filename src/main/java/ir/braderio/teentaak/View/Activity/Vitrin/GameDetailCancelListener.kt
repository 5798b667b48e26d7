/*
 * Handles the downloader's cancel callback by doing nothing, since onCancel is empty.
 */
package ir.braderio.teentaak.View.Activity.Vitrin

import com.downloader.OnCancelListener

class GameDetailCancelListener : OnCancelListener {
    override fun onCancel() {

    }
}
