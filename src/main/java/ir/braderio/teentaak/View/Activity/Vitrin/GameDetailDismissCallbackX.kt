/*
 * Dismisses the BottomDialog handed to onClick and performs no other action.
 */
package ir.braderio.teentaak.View.Activity.Vitrin

import ir.norsabex.lib.View.BottomDialog

class GameDetailDismissCallbackX : BottomDialog.ButtonCallback {
    override fun onClick(dialog: BottomDialog) {
        dialog.dismiss()
    }
}
