/*
 * Button callback that only dismisses the dialog it was handed.
 */
package ir.braderio.teentaak.View.Activity.Match

import ir.norsabex.lib.View.BottomDialog

class LoseDismissCallback : BottomDialog.ButtonCallback {
    override fun onClick(dialog: BottomDialog) {
        dialog.dismiss()
    }
}
