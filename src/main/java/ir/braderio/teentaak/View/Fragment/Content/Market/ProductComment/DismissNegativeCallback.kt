/*
 * Closes a BottomDialog when its button is clicked; the comment dialog uses it for its negative
 * button.
 */
package ir.braderio.teentaak.View.Fragment.Content.Market.ProductComment

import ir.norsabex.lib.View.BottomDialog

class DismissNegativeCallback : BottomDialog.ButtonCallback {
    override fun onClick(dialog: BottomDialog) {
        dialog.dismiss()
    }
}
