/*
 * Lays out an AsymmetricRecyclerView 300 px wide with 3 columns and checks where each item lands.
 * Cells are square and 100 px on a side, so an item spanning c columns and r rows covers c*100 by
 * r*100. AsymmetricRecyclerViewAdapter wraps SpanAdapter's item views in row view groups.
 * itemBounds adds each row's offset to the item's position inside that row.
 */
package ir.norsabex.lib.View.Grid

import android.graphics.Rect
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * An item's size is given only by its column and row spans.
 */
private class Span(override val columnSpan: Int, override val rowSpan: Int) : AsymmetricItem

private class SpanAdapter(val spans: List<Span>) : AGVRecyclerViewAdapter<RecyclerView.ViewHolder>() {
    override fun getItem(position: Int): AsymmetricItem = spans[position]

    override fun getItemCount(): Int = spans.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(View(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The tag holds the adapter position, so itemBounds can map each laid-out view back to its
        // index.
        holder.itemView.tag = position
    }
}

@RunWith(RobolectricTestRunner::class)
class AsymmetricRecyclerViewTest {

    /** The bounds of each item view, in the grid's coordinates, by item index. */
    private fun itemBounds(grid: RecyclerView): Map<Int, Rect> {
        val bounds = HashMap<Int, Rect>()
        for (i in 0 until grid.childCount) {
            // Every direct child of the grid is treated as a row group, and item coordinates are
            // relative to that row.
            val row = grid.getChildAt(i) as ViewGroup
            for (j in 0 until row.childCount) {
                val item = row.getChildAt(j)
                bounds[item.tag as Int] = Rect(
                    row.left + item.left, row.top + item.top,
                    row.left + item.right, row.top + item.bottom
                )
            }
        }
        return bounds
    }

    @Test
    fun itemsTakeTheirColumnAndRowSpansOfSquareCells() {
        val grid = AsymmetricRecyclerView(ApplicationProvider.getApplicationContext())
        // 300 px across 3 columns gives 100 px per column.
        grid.requestedColumnCount = 3
        // 2x2, then two 1x1 stacked beside it, then a full-width 3x1, then two 1x1
        val adapter = SpanAdapter(listOf(Span(2, 2), Span(1, 1), Span(1, 1), Span(3, 1), Span(1, 1), Span(1, 1)))
        grid.adapter = AsymmetricRecyclerViewAdapter(grid.context, grid, adapter)

        grid.measure(
            MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY)
        )
        grid.layout(0, 0, 300, 1000)

        // Item 0 (2x2) takes (0,0)-(200,200). Items 1 and 2 stack in the third column at y 0 and y
        // 100. Item 3 (3x1) begins a new row at y 200. Items 4 and 5 sit at y 300 and leave the
        // last column empty.
        assertEquals(
            mapOf(
                0 to Rect(0, 0, 200, 200),
                1 to Rect(200, 0, 300, 100),
                2 to Rect(200, 100, 300, 200),
                3 to Rect(0, 200, 300, 300),
                4 to Rect(0, 300, 100, 400),
                5 to Rect(100, 300, 200, 400)
            ),
            itemBounds(grid)
        )
    }
}
