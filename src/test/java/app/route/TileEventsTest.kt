/*
 * Taps every tile of the route-tiles home page in row order and checks the fragment class that
 * shows and the title it gets, then goes back. The expected list is matched to rows by index, so
 * its order must follow the server data. After each tap, back must return the very same home
 * fragment instance, so every tap starts from the same home. Afterwards the test checks requests
 * that some screens made, then taps the row after the listed ones, which starts an activity
 * instead of pushing a fragment.
 */
package app.route

import android.webkit.WebView
import app.home.HomeFragment
import app.main.ViewIds
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Activity.Match.OnlineMatchActivity
import ir.braderio.teentaak.View.Fragment.Content.CategoryFragment
import ir.braderio.teentaak.View.Fragment.Content.Market.ClubMarketFragment
import ir.braderio.teentaak.View.Fragment.Content.Market.GamePageFragment
import ir.braderio.teentaak.View.Fragment.Content.Match.LeagueCategoryFragment
import ir.braderio.teentaak.View.Fragment.Content.Match.MatchDetailFragment
import ir.braderio.teentaak.View.Fragment.Content.Match.MatchFragment
import ir.braderio.teentaak.View.Fragment.Content.Match.OfflineMatchFragment
import ir.braderio.teentaak.View.Fragment.Content.Media.MediaPagerFragment
import ir.braderio.teentaak.View.Fragment.Content.Media.MyMediaFragment
import ir.braderio.teentaak.View.Fragment.Content.News.NewsCategoryFragment
import ir.braderio.teentaak.View.Fragment.Content.News.NewsFragment
import ir.braderio.teentaak.View.Fragment.Content.StaticPageFragment
import ir.braderio.teentaak.View.Fragment.Content.list.WebinarDetailFragment
import ir.braderio.teentaak.View.Fragment.Content.poll.PollListFragment
import ir.braderio.teentaak.View.Fragment.Content.vitrin.CategoryProductFragment
import ir.braderio.teentaak.View.Fragment.Drawer.DrawerFragment
import ir.braderio.teentaak.View.Fragment.Oauth.voucher.WalletVoucherFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Each event of the home page's tiles (server/route-tiles: one tile a row, in this order) opens
 * its screen in the main container under the tile's title, or starts its activity.
 */
@RunWith(RobolectricTestRunner::class)
class TileEventsTest {

    @Test
    fun eachEventOpensItsScreen() {
        // Index i of this list is the fragment expected for tile i; adding a tile to the data
        // means inserting its class at the same position.
        val screens = listOf(
            NewsFragment::class.java,            // news
            NewsCategoryFragment::class.java,    // news, type "cat"
            MyMediaFragment::class.java,         // media, source User
            MediaPagerFragment::class.java,      // media
            OfflineMatchFragment::class.java,    // match, Offline
            MatchDetailFragment::class.java,     // match, League with a match
            LeagueCategoryFragment::class.java,  // match, League of type "cat" without a match
            MatchFragment::class.java,           // match
            PollListFragment::class.java,        // polls
            DrawerFragment::class.java,          // complains
            CategoryFragment::class.java,        // link (in the app's browser)
            ClubMarketFragment::class.java,      // vitrine, club
            GamePageFragment::class.java,        // vitrine, game
            CategoryProductFragment::class.java, // vitrine, other type
            StaticPageFragment::class.java,      // static_pages
            WalletVoucherFragment::class.java,   // wallet
            WebinarDetailFragment::class.java,   // webinar
        )
        TileRouteTest.loggedInHost("route-tiles").use { host ->
            host.launch()
            val home = MainScreenTest.shown(host)
            screens.forEachIndexed { index, screen ->
                TileRouteTest.tapTile(host, index)
                val shown = MainScreenTest.shown(host)!!
                assertEquals(screen, shown.javaClass)
                // Titles follow the row index, for example the fifth row (index 4) expects "Tile
                // 4".
                assertEquals("Tile $index", MainScreenTest.title(host))
                // Only the link tile opens a WebView; its last loaded URL must be the link from
                // the data.
                if (shown is CategoryFragment) {
                    val web = shown.requireView().findViewById<WebView>(ViewIds.webview)
                    assertEquals("https://example.org/page", shadowOf(web).lastLoadedUrl)
                }
                host.back()
                // Reference equality (===): back must pop to the original home fragment, not a
                // recreated one.
                assertTrue(MainScreenTest.shown(host) === home)
            }
            val received = host.server.received
            // These requests prove that the static page, webinar and vitrine screens loaded their
            // content with the ids from the tiles' data.
            assertTrue(received.any { it.path == "static-pages/page" && it.fields["id"] == "6" })
            assertTrue(received.any { it.path == "webinar/details" && it.fields["webinar_id"] == "8" })
            assertTrue(received.any { it.path == "page/pages" && it.fields["vitrine"] == "1" && it.fields["pageId"] == "4" })

            // An online match starts its activity, nothing is pushed.
            TileRouteTest.tapTile(host, screens.size)
            // After the previous tap on index screens.size (17), the row just past the listed
            // ones, an online match starts OnlineMatchActivity and is the last started.
            assertEquals(OnlineMatchActivity::class.java.name, host.started.last())
            assertTrue(host.activity is OnlineMatchActivity)
            // Checked at the end so that the captured home was a HomeFragment throughout the loop.
            assertTrue(home is HomeFragment)
        }
    }
}
