package ir.norsabex.lib.View

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A GridLayoutManager that always lays out right to left, even in the app's screens that force an
 * LTR layout direction: vertical grids fill each row from the right, horizontal lists start at the
 * right edge. stack reverses the layout, as GridLayoutManager's reverseLayout does.
 */
class RtlGrid(
    context: Context,
    columns: Int,
    orientation: Int = RecyclerView.VERTICAL,
    stack: Boolean = false
) : GridLayoutManager(context, columns, orientation, stack) {

    override fun isLayoutRTL(): Boolean = true
}
