/*
 * Button callback for the match-not-started dialog that only dismisses that dialog.
 */
package ir.braderio.teentaak.View.Activity.Match

import ir.norsabex.lib.View.BottomDialog

class MatchNotStartedDismissCallback : BottomDialog.ButtonCallback {
    override fun onClick(dialog: BottomDialog) {
        dialog.dismiss()
    }
}
