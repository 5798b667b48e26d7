/*
 * Robolectric tests cover edge branches of search, deep links and notifications. These are blank
 * and unmatched search text, links with no matching rule or with item 0, and an empty
 * notifications list. Each test asserts on the requests its server case received and on the
 * empty-state views that are shown.
 */
package app.navigation

import app.home.HomeFragment
import app.main.ViewIds
import app.start.MainScreenTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The branches home search, deep links and notifications rest on. */
@RunWith(RobolectricTestRunner::class)
class NavigationBranchesTest {

    @Test
    fun searchWithNoResultShowsTheEmptyStateAndBlankTextSendsNothing() {
        loggedIn("nav-search-empty").use { host ->
            host.launch()
            host.click(ViewIds.imv_home_search)
            // The text is three spaces, and the assertion below shows that whitespace-only text
            // sends no request.
            host.type(ViewIds.edt_search, "   ")
            host.click(ViewIds.img_search)
            assertFalse(host.server.received.any { it.path == "search/search" })

            host.type(ViewIds.edt_search, "zzz")
            host.click(ViewIds.img_search)
            // A count of exactly one proves that the blank attempt added no request and that "zzz"
            // was sent once.
            assertEquals(1, host.server.received.count { it.path == "search/search" })
            assertTrue(MainScreenTest.visible(host, ViewIds.pv_search_empty))
            assertTrue(host.screen().contains("list rc_search_result: 0 items"))
        }
    }

    @Test
    fun unknownDeepLinksAreIgnored() {
        loggedIn("main-start").use { host ->
            // no rule for the path; an item of "0" counts as no item
            for (link in listOf("https://develop.app.example/about", "https://develop.app.example/?item=0")) {
                DeepLinkTest.open(host, link)
                assertTrue(MainScreenTest.shown(host) is HomeFragment)
                // A pageId of 0 in the home fragment's arguments means the link did not switch
                // pages.
                assertEquals(0, MainScreenTest.shown(host)!!.requireArguments().getInt("pageId"))
            }
            // No tile-data lookup was made for either link, so neither one reached that branch.
            assertFalse(host.server.received.any { it.path == "deep-link/tile-data" })
        }
    }

    @Test
    fun noNotificationsShowsTheEmptyView() {
        loggedIn("nav-notifications-empty").use { host ->
            host.launch()
            host.click(ViewIds.imv_notifications)
            assertTrue(MainScreenTest.visible(host, ViewIds.vEmptyData))
            assertTrue(host.screen().contains("list rvNotifications: 0 items"))
        }
    }
}
