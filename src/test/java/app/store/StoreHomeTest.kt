/*
 * Checks the store sections on the home page against the store-home fixture. The section helper
 * finds a section as the first child of a row in the home grid: row 0 is a book section, row 1 a
 * tag section and row 2 a category section. Each test taps a product or a "see all" button,
 * settles the host, and then checks which screen the main activity shows, its title, its grid's
 * span count and the list request the server received.
 */
package app.store

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.start.AppHost
import app.home.HomeHosts
import app.main.ViewIds
import app.start.MainScreenTest
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.View.Activity.Vitrin.BookDetailActivity
import ir.braderio.teentaak.View.Fragment.Content.vitrin.CategoryProductFragment
import ir.braderio.teentaak.View.Fragment.Content.vitrin.ProductFilterListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The store's sections on the home page: their products, a product's tap and "see all". */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h3000dp")
class StoreHomeTest {

    @Test
    fun storeSectionShowsProductsOpensOneAndSeesAll() {
        StoreHosts.host("store-home").use { host ->
            host.launch()
            val grid = HomeHosts.grid(host)
            val texts = HomeHosts.texts(grid)
            assertTrue(texts.toString(), texts.containsAll(listOf("New books", "Atlas", "Maps", "4.5", "Songs", "Rain")))
            val section = (grid.getChildAt(0) as ViewGroup).getChildAt(0)
            val products = section.findViewById<RecyclerView>(ViewIds.category_list)
            // The book section in row 0 holds a single product.
            assertEquals(1, products.adapter!!.itemCount)

            // A product opens its detail screen with its id.
            StoreHosts.tap(host, products, 0, settle = false)
            val intent = StoreHosts.startedIntent(host)!!
            assertEquals(BookDetailActivity::class.java.name, intent.component!!.className)
            assertEquals("31", DataLoader.getInstance().bookDetail().id)

            // "See all" lists the section's category, three a row.
            section.findViewById<View>(ViewIds.category_more).performClick()
            host.settle()
            val shown = MainScreenTest.shown(host)
            assertTrue(shown is ProductFilterListFragment)
            assertTrue(host.server.received.any {
                // A book section's list asks for page 1 of its own category, ordered by new, with
                // an empty tag list.
                it.path == "book/list" && it.fields["page"] == "1" && it.fields["category"] == "5" &&
                    it.fields["order"] == "new" && it.fields["tags"] == "[]"
            })
            assertEquals(2, StoreHosts.list(host, ViewIds.rc_category_product).adapter!!.itemCount)
        }
    }

    @Test
    fun tagSectionListsByItsTagsAndCategorySectionOpensItsGrid() {
        StoreHosts.host("store-home").use { host ->
            host.launch()
            val home = MainScreenTest.shown(host)
            // Row 1 is a tag section. Its list sends its tags, [3, 7], with an empty category and
            // the top order.
            section(host, 1).findViewById<View>(ViewIds.category_more).performClick()
            host.settle()
            assertTrue(MainScreenTest.shown(host) is ProductFilterListFragment)
            assertEquals("Songs", MainScreenTest.title(host))
            assertTrue(host.server.received.any {
                it.path == "music/list" && it.fields["tags"] == "[3, 7]" && it.fields["category"] == "" && it.fields["order"] == "top"
            })
            // Two a row for the vertical shape.
            assertEquals(2, (StoreHosts.list(host, ViewIds.rc_category_product).layoutManager as GridLayoutManager).spanCount)
            host.back()
            // The identity check (===) requires back to restore the same home fragment instance,
            // not a new one.
            assertTrue(MainScreenTest.shown(host) === home)

            // Row 2 is a category section; its "see all" opens a category grid rather than a
            // product list.
            val categories = section(host, 2)
            assertTrue(HomeHosts.texts(categories).containsAll(listOf("Video kinds", "Cartoons")))
            categories.findViewById<View>(ViewIds.category_more).performClick()
            host.settle()
            assertTrue(MainScreenTest.shown(host) is CategoryProductFragment)
            assertEquals("Video kinds", MainScreenTest.title(host))
            assertTrue(host.server.received.any { it.path == "video/categories" })
        }
    }

    /** The home page's store section in row [row]. */
    private fun section(host: AppHost, row: Int): View =
        (HomeHosts.grid(host).getChildAt(row) as ViewGroup).getChildAt(0)
}
