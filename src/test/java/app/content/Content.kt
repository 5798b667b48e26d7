package app.content

import android.view.View
import android.view.ViewGroup
import app.start.AppHost

/** Taps and reads the content screens for the content tests. */
internal object Content {

    /** The [index]th row of the list [listId], laid out on a phone-sized screen. */
    fun row(host: AppHost, listId: Int, index: Int): View {
        val list = host.view<ViewGroup>(listId)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return list.getChildAt(index)
    }

    /** The text of the view [id] inside [row]. */
    fun text(row: View, id: Int): String = row.findViewById<android.widget.TextView>(id).text.toString()

    /** Lays out the shown media grid and taps its [index]th tile. */
    fun tapGridItem(host: AppHost, index: Int) {
        val grid = host.view<ViewGroup>(app.main.ViewIds.rvGrid)
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 1080, 4000)
        val tiles = ArrayList<View>()
        fun walk(v: View) {
            if (v.hasOnClickListeners()) tiles += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        for (i in 0 until grid.childCount) walk(grid.getChildAt(i))
        tiles[index].performClick()
        host.settle()
    }
}
