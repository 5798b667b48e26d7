/*
 * Item decoration that puts a gap of spacing pixels under each RecyclerView item and sets no other
 * side of the offset.
 */
package ir.braderio.teentaak.Controller.Recycler

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration internal constructor(private val spacing: Int) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        outRect.bottom = spacing
    }

}
