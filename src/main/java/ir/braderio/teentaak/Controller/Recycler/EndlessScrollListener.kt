/*
 * Scroll listener for a RecyclerView that reports the first visible position on every scroll event
 * and calls onLoadMore when the end of the list comes near. Subclasses supply both callbacks.
 * isLoading can be set through any of its three setters, and reset clears it and sets currentPage
 * back to 1.
 */
package ir.braderio.teentaak.Controller.Recycler

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.util.settings.manager.AppManager

abstract class EndlessScrollListener(private val layoutManager: RecyclerView.LayoutManager) :
    RecyclerView.OnScrollListener() {

    /**
     * Only reset clears this flag in this class, so the caller must keep it true while a page
     * loads, or every scroll event fires onLoadMore again.
     */
    var isLoading = false

    /** The same flag under the names the Kotlin callers use (the JVM names differ from isLoading's setter). */
    var loading: Boolean
        @JvmName("getLoadingFlag") get() = isLoading
        @JvmName("setLoadingFlag") set(value) { isLoading = value }

    @JvmName("setLoadingState")
    fun setLoading(loading: Boolean) { isLoading = loading }

    private val visibleThreshold = 15
    var currentPage = 1


    init {

        AppManager.getInstance().init()

    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

        super.onScrolled(recyclerView, dx, dy)
        super.onScrolled(recyclerView, dx, dy)

        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        val firstVisibleItem: Int =
            if (layoutManager is LinearLayoutManager) layoutManager.findFirstVisibleItemPosition()
            else (layoutManager as GridLayoutManager).findFirstVisibleItemPosition()

        onFirstVisibleItemChanged(firstVisibleItem)

        // Ask for the next page once the end of the list is within visibleThreshold items
        if (!isLoading && firstVisibleItem + visibleThreshold >= totalItemCount - visibleItemCount && firstVisibleItem >= 0) {
            // For example, with first visible 80, 10 children and 100 items: 80 + 15 = 95, which
            // is >= 90, so the load fires.
            onLoadMore()

        }
    }



    abstract fun onLoadMore()

    abstract fun onFirstVisibleItemChanged(position: Int)

    fun reset() {

        isLoading = false
        currentPage = 1
    }
}
