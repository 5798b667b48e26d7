package ir.norsabex.lib.View.MoreView.action

import android.view.MotionEvent
import android.view.View

/**
 * Receives the events of the views a MoreViewHolder registered with addOnClickListener; position
 * is the row's adapter position.
 */
interface MoreClickListener {
    fun onItemClick(view: View, position: Int)

    fun onItemLongClick(view: View, position: Int): Boolean

    fun onItemTouch(view: View, event: MotionEvent, position: Int): Boolean
}
