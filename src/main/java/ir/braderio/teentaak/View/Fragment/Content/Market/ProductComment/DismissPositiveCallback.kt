/*
 * Closes a BottomDialog when its button is clicked; the comment dialog uses it for its positive
 * button.
 */
package ir.braderio.teentaak.View.Fragment.Content.Market.ProductComment

import ir.norsabex.lib.View.BottomDialog

class DismissPositiveCallback : BottomDialog.ButtonCallback {
    override fun onClick(dialog: BottomDialog) {
        dialog.dismiss()
    }
}
