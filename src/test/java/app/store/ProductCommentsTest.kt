/*
 * Opens a book from the home page's store section and checks its comments tab against the
 * store-comments fixture. The openBook helper taps the product, confirms the book request and
 * hands back the comments fragment's view, so that each test only reads that view. Book ids follow
 * the product's index: product 0 is book 31 with two comments, and product 1 is book 32, whose
 * first page is empty.
 */
package app.store

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.home.HomeHosts
import app.main.ViewIds
import app.start.AppHost
import ir.braderio.teentaak.View.Activity.Vitrin.BookDetailActivity
import ir.braderio.teentaak.View.Fragment.Content.Market.ProductComment.ProductCommentFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A product's comments tab (a book opened from the home page's store section): paged comments, or the empty view. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h3000dp")
class ProductCommentsTest {

    @Test
    fun commentsTabShowsThePagedComments() {
        StoreHosts.host("store-comments").use { host ->
            val comments = openBook(host, 0)
            // The comment list has to be laid out before its row texts can be read.
            val list = comments.findViewById<RecyclerView>(ViewIds.rc_media_comment)
            StoreHosts.layOut(list)
            assertEquals(2, list.adapter!!.itemCount)
            assertTrue(HomeHosts.texts(list).containsAll(listOf("Reza", "Great maps", "Mina", "Clear")))
            val pages = host.server.received.filter { it.path == "book/comments" }
            // The first request must ask for page 1. Later pages may follow, but each one must
            // carry the same id and a limit of 10.
            assertEquals("1", pages.first().fields["page"])
            assertTrue(pages.all { it.fields["id"] == "31" && it.fields["limit"] == "10" })
            // When there are comments, the empty placeholder must not be visible; any state other
            // than VISIBLE passes.
            assertTrue(comments.findViewById<View>(ViewIds.rl_empty).visibility != View.VISIBLE)
        }
    }

    @Test
    fun anEmptyFirstPageShowsTheEmptyView() {
        StoreHosts.host("store-comments").use { host ->
            val comments = openBook(host, 1)
            assertTrue(host.server.received.any { it.path == "book/comments" && it.fields["id"] == "32" && it.fields["page"] == "1" })
            // The adapter exists but holds no rows, so the !! is deliberate: an empty page still
            // sets an adapter.
            assertEquals(0, comments.findViewById<RecyclerView>(ViewIds.rc_media_comment).adapter!!.itemCount)
            assertEquals(View.VISIBLE, comments.findViewById<View>(ViewIds.rl_empty).visibility)
        }
    }

    /** Taps the home section's product at [index]: its book page opens; returns its comments tab's view. */
    private fun openBook(host: AppHost, index: Int): View {
        host.launch()
        // The store section is the first child of the home grid's first row.
        val section = (HomeHosts.grid(host).getChildAt(0) as ViewGroup).getChildAt(0)
        StoreHosts.tap(host, section.findViewById(ViewIds.category_list), index)
        assertTrue(host.activity is BookDetailActivity)
        // The id is 31 plus the index, so index 1 must request book 32.
        assertTrue(host.server.received.any { it.path == "book/show" && it.fields["id"] == "${31 + index}" })
        // single fails if the activity holds no comments fragment or more than one.
        val tab = (host.activity as AppCompatActivity).supportFragmentManager.fragments.single { it is ProductCommentFragment }
        return tab.requireView()
    }
}
