/*
 * Shows months in a ViewPager2 in which page index CENTER is the current solar month and each
 * other index is a month offset from it. Pages are bound on demand: each bind works out the year
 * and month, clears a seven-column grid, adds blank cells up to the first day's week column, then
 * adds one cell per day. Today is read once at construction, so the bold day stays fixed if the
 * view outlives midnight.
 */
package ir.norsabex.libs.calendar.ui.calendar.calendarpager

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import ir.norsabex.libs.calendar.ui.shared.CalendarDays

/**
 * Month pages of the solar calendar that swipe from month to month, opening on the current one
 * (a hundred years each way). A page is a week grid from Saturday to Friday with today in bold.
 */
class CalendarPager @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val todayJdn = CalendarDays.todayJdn()
    private val today = CalendarDays.solar(todayJdn)

    init {
        val pager = ViewPager2(context)
        pager.adapter = MonthAdapter()
        // Jumps straight to the middle page without animating, so the pager opens on the current
        // month.
        pager.setCurrentItem(CENTER, false)
        addView(pager, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private inner class MonthAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Gives 2401 pages, the current month plus 1200 on each side.
         */
        override fun getItemCount() = 2 * CENTER + 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val grid = GridLayout(parent.context).apply {
                columnCount = 7
                // Right-to-left direction puts column 0 (Saturday) at the right edge.
                layoutDirection = LAYOUT_DIRECTION_RTL
                layoutParams = RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            }
            return object : RecyclerView.ViewHolder(grid) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Counts months from year 0. For example, today 1403/05 and position CENTER + 8 give
            // 1403*12 + 4 + 8 = 16848, which is year 1404 and month 0 + 1 = 1.
            val months = today[0] * 12 + today[1] - 1 + position - CENTER
            val year = months / 12
            val month = months % 12 + 1
            val first = CalendarDays.jdn(year, month, 1)
            val grid = holder.itemView as GridLayout
            // Holders are recycled between months, so old cells must go first.
            grid.removeAllViews()
            // The first day's week column gives the number of leading blanks; for example, a month
            // starting on Tuesday (column 3) gets three.
            repeat(CalendarDays.weekColumn(first)) { grid.addView(cell("")) }
            for (day in 1..CalendarDays.monthLength(year, month)) {
                grid.addView(cell(day.toString()).apply {
                    // first + day - 1 is the Julian day number of this cell's day.
                    if (first + day - 1 == todayJdn) setTypeface(typeface, Typeface.BOLD)
                })
            }
        }

        private fun cell(text: String) = TextView(context).apply {
            this.text = text
            gravity = Gravity.CENTER
            // Zero size with weight 1 in both specs shares the grid's width and height evenly
            // among the cells.
            layoutParams = GridLayout.LayoutParams(
                GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f)
            ).apply { width = 0; height = 0 }
        }
    }

    private companion object {
        const val CENTER = 1200 // months
    }
}
