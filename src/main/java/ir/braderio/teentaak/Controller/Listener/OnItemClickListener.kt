/*
 * Contract for callbacks on item taps and long presses, given the tapped view and its adapter
 * position.
 */
package ir.braderio.teentaak.Controller.Listener

import android.view.View

interface OnItemClickListener {
    fun onItemClick(view: View, position: Int)
    fun onItemLongClick(view: View, position: Int)
}
