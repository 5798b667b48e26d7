/*
 * One test walks three entry points in order on a single host: the toolbar's scores row, the
 * bookmarks icon on the settings tab, and the search icon on a page opened from a home search
 * result. Each screen is checked by its fragment type, the request it sends and its list contents.
 * The last part depends on the home search flow, because the page search icon is only checked on a
 * page reached that way.
 */
package app.navigation

import app.home.HomeFragment
import app.main.ViewIds
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Content.HomeSearchFragment
import ir.braderio.teentaak.View.Fragment.Content.Market.BookmarkFragment
import ir.braderio.teentaak.View.Fragment.Content.Market.SearchFragment
import ir.braderio.teentaak.View.Fragment.Content.Scores.ProgramScoreFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The toolbar's scores row, the settings tab's bookmarks icon and a page's search icon. */
@RunWith(RobolectricTestRunner::class)
class ToolbarIconsTest {

    @Test
    fun scoresBookmarksAndSearchOpenTheirScreens() {
        loggedIn("nav-toolbar").use { host ->
            host.launch()
            host.click(ViewIds.rl_score)
            assertTrue(MainScreenTest.shown(host) is ProgramScoreFragment)
            // The scores screen loads from user/points-program and shows a single row.
            assertTrue(host.server.received.any { it.path == "user/points-program" })
            assertTrue(host.screen().contains("list rc_program_score: 1 items"))
            host.back()

            host.click(ViewIds.tabSettings)
            // The bookmarks icon is tapped only after the settings tab has been selected.
            host.click(ViewIds.imv_bookmark)
            assertTrue(MainScreenTest.shown(host) is BookmarkFragment)
            assertTrue(host.server.received.any { it.path == "user-activities/bookmarked" })
            assertEquals("Chess", rowText(host, ViewIds.rc_bookmark, 0, ViewIds.tv_media_game_more_name))
            host.back()

            // A page opened from a tile shows the search icon (here: a home search result).
            host.click(ViewIds.tabHome)
            host.click(ViewIds.imv_home_search)
            assertTrue(MainScreenTest.shown(host) is HomeSearchFragment)
            host.type(ViewIds.edt_search, "news")
            host.click(ViewIds.img_search)
            // tapRow uses !! on row 0, so this relies on the nav-toolbar case returning a result
            // for "news".
            tapRow(host, ViewIds.rc_search_result, 0, ViewIds.ll_search)
            assertTrue(MainScreenTest.shown(host) is HomeFragment)
            // The page opened from the result shows imv_search, which is then used to open the
            // market search.
            assertTrue(MainScreenTest.visible(host, ViewIds.imv_search))
            host.click(ViewIds.imv_search)
            assertTrue(MainScreenTest.shown(host) is SearchFragment)
            host.type(ViewIds.et_search, "chess")
            host.click(ViewIds.imv_search_submit)
            // The market search sends the typed term as the product field of page/products.
            assertTrue(host.server.received.any { it.path == "page/products" && it.fields["product"] == "chess" })
            assertTrue(host.screen().contains("list rc_search: 1 items"))
        }
    }
}
