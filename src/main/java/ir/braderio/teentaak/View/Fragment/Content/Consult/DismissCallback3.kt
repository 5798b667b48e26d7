/*
 * Button callback that only closes the bottom dialog it is given.
 */
package ir.braderio.teentaak.View.Fragment.Content.Consult

import ir.norsabex.lib.View.BottomDialog

class DismissCallback3 : BottomDialog.ButtonCallback {
    override fun onClick(dialog: BottomDialog) {
        dialog.dismiss()
    }
}
