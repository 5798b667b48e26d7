/*
 * Opens the store pages from the home tiles on the store-pages fixture. Tile 0 is the game page,
 * tile 1 a book category grid and tile 2 a video category grid that the server refuses. The tests
 * tap through strips, "more" buttons and categories, check each screen's type and title, the span
 * count of its grid and the exact requests sent. One test shuts the server down before a refresh
 * so that the page's failure path runs.
 */
package app.store

import app.home.HomeHosts
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.StringIds
import app.main.ViewIds
import app.route.TileRouteTest
import app.start.MainScreenTest
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.View.Activity.Vitrin.GameDetailActivity
import ir.braderio.teentaak.View.Activity.Vitrin.MoreGameActivity
import ir.braderio.teentaak.View.Fragment.Content.Market.GamePageFragment
import ir.braderio.teentaak.View.Fragment.Content.vitrin.CategoryProductFragment
import ir.braderio.teentaak.View.Fragment.Content.vitrin.ProductFilterListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

/** The store's pages opened from home tiles: the game page, a category grid and its paged product list. */
@RunWith(RobolectricTestRunner::class)
class StorePagesTest {

    @Test
    fun gamePageShowsCategoriesOpensAGameAndSeesAllOfACategory() {
        StoreHosts.host("store-pages").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 0)
            assertTrue(MainScreenTest.shown(host) is GamePageFragment)
            assertEquals("Games", MainScreenTest.title(host))
            // The game page is requested as page 4 of vitrine 1.
            assertTrue(host.server.received.any { it.path == "page/pages" && it.fields["vitrine"] == "1" && it.fields["pageId"] == "4" })
            val page = StoreHosts.list(host, ViewIds.rc_game_page)
            assertEquals(1, page.adapter!!.itemCount)
            assertTrue(HomeHosts.texts(page).containsAll(listOf("Puzzles", "Maze")))

            // A game of the strip opens its detail screen with its id.
            val strip = page.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(ViewIds.category_list)
            // The game's tap target is the rl_media_game_more view inside its row, not the row
            // itself; settle is false so the detail screen is only asked for.
            StoreHosts.tap(host, strip, 0, ViewIds.rl_media_game_more, settle = false)
            assertEquals(GameDetailActivity::class.java.name, StoreHosts.startedIntent(host)!!.component!!.className)
            // The tapped game stays in DataLoader for its detail screen: the first game of the
            // strip is id 61.
            assertEquals("61", DataLoader.getInstance().gameDetail().id)

            // "More" opens the category's grid, four a row.
            page.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(ViewIds.morebtn).performClick()
            host.settle()
            assertTrue(host.activity is MoreGameActivity)
            // The category's "more" grid asks for page/tags with vitrine 1 and the category's
            // source, 6.
            assertTrue(host.server.received.any { it.path == "page/tags" && it.fields["vitrine"] == "1" && it.fields["sourceID"] == "6" })
            val grid = host.view<RecyclerView>(ViewIds.rc_game_more)
            assertEquals(2, grid.adapter!!.itemCount)
            // The game grid shows four games a row.
            assertEquals(4, (grid.layoutManager as GridLayoutManager).spanCount)
            assertTrue(host.screen().contains("Puzzles"))
        }
    }

    @Test
    fun aGamePageRefreshThatCannotReachTheServerStopsLoadingAndSaysSo() {
        StoreHosts.host("store-pages").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 0)
            val page = MainScreenTest.shown(host)!!.requireView()
            val refresh = page.findViewById<SwipeRefreshLayout>(ViewIds.refresh_game_page)
            // The server is shut down before the refresh, so the reload request cannot connect.
            host.server.shutdown()
            // The refresh is triggered by calling the layout's listener, read from its mListener
            // field, instead of performing a swipe gesture.
            ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(refresh, "mListener").onRefresh()
            host.settle()
            // After the failed request the page must clear both loaders, the swipe spinner and the
            // progress view, and show the server_error text.
            assertFalse(refresh.isRefreshing)
            assertEquals(View.GONE, page.findViewById<View>(ViewIds.pv_game_page_loading).visibility)
            assertTrue(host.screen().contains(host.app.getString(StringIds.server_error)))
        }
    }

    @Test
    fun categoryGridOpensAPagedProductList() {
        StoreHosts.host("store-pages").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 1)
            assertTrue(MainScreenTest.shown(host) is CategoryProductFragment)
            assertEquals("Books", MainScreenTest.title(host))
            val categories = StoreHosts.list(host, ViewIds.rc_category_product)
            assertEquals(2, categories.adapter!!.itemCount)
            // The category grid shows two categories a row.
            assertEquals(2, (categories.layoutManager as GridLayoutManager).spanCount)
            assertTrue(HomeHosts.texts(categories).containsAll(listOf("Maps", "Birds")))

            // A category lists its books, three a row, a page at a time.
            StoreHosts.tap(host, categories, 0, ViewIds.rl_category_service)
            assertTrue(MainScreenTest.shown(host) is ProductFilterListFragment)
            assertEquals("Maps", MainScreenTest.title(host))
            val products = StoreHosts.list(host, ViewIds.rc_category_product)
            assertEquals(3, (products.layoutManager as GridLayoutManager).spanCount)
            assertEquals(1, products.adapter!!.itemCount)
            assertTrue(HomeHosts.texts(products).contains("Atlas"))
            val lists = host.server.received.filter { it.path == "book/list" }
            // Exactly two list requests are sent, page 1 and then page 2, even though one product
            // is listed.
            assertEquals(listOf("1", "2"), lists.map { it.fields["page"] })
            // All pages keep the same query: category 5, a limit of 10 and no tags.
            assertTrue(lists.all { it.fields["category"] == "5" && it.fields["limit"] == "10" && it.fields["tags"] == "[]" })
        }
    }

    @Test
    fun aRefusedCategoryListShowsTheServersMessage() {
        StoreHosts.host("store-pages").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 2)
            assertTrue(MainScreenTest.shown(host) is CategoryProductFragment)
            assertTrue(host.server.received.any { it.path == "video/categories" })
            val screen = host.screen()
            // The refused answer's message is shown on screen, and the grid is left with no rows
            // or no adapter.
            assertTrue(screen, screen.contains("No video categories"))
            assertEquals(0, StoreHosts.list(host, ViewIds.rc_category_product).adapter?.itemCount ?: 0)
        }
    }
}
