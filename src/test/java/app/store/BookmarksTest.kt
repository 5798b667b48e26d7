/*
 * Starts logged in on a store folder, switches to the settings tab and opens its bookmark icon. It
 * then checks the bookmark list against what the server returned. One test opens a listed game;
 * the other uses a folder with no bookmarks and checks for the empty view.
 */
package app.store

import app.home.HomeHosts
import android.view.View
import app.main.StringIds
import app.main.ViewIds
import app.start.MainScreenTest
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.View.Activity.Vitrin.GameDetailActivity
import ir.braderio.teentaak.View.Fragment.Content.Market.BookmarkFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The bookmarks, opened from the settings tab's toolbar: the bookmarked games, one opened; none bookmarked. */
@RunWith(RobolectricTestRunner::class)
class BookmarksTest {

    @Test
    fun bookmarkedGamesShowAndOpen() {
        StoreHosts.host("store-bookmarks").use { host ->
            host.launch()
            host.click(ViewIds.tabSettings)
            host.click(ViewIds.imv_bookmark)
            assertTrue(MainScreenTest.shown(host) is BookmarkFragment)
            // The list is filled from the user-activities/bookmarked request.
            assertTrue(host.server.received.any { it.path == "user-activities/bookmarked" })
            val list = StoreHosts.list(host, ViewIds.rc_bookmark)
            assertEquals(2, list.adapter!!.itemCount)
            val texts = HomeHosts.texts(list)
            // A free game shows the price_free string, while a paid one shows the amount, a space
            // and the currency string.
            assertTrue(texts.toString(), texts.containsAll(listOf("Maze", host.app.getString(StringIds.price_free),
                "Chess", "2000 " + host.app.getString(StringIds.price_currency))))

            StoreHosts.tap(host, list, 1, ViewIds.ll_media_game_more, settle = false)
            // Opening a game starts GameDetailActivity.
            assertEquals(GameDetailActivity::class.java.name, StoreHosts.startedIntent(host)!!.component!!.className)
            // The opened game's details, id 62, are held by DataLoader's gameDetail.
            assertEquals("62", DataLoader.getInstance().gameDetail().id)
        }
    }

    @Test
    fun noBookmarksShowTheEmptyView() {
        StoreHosts.host("store-bookmarks-empty").use { host ->
            host.launch()
            host.click(ViewIds.tabSettings)
            host.click(ViewIds.imv_bookmark)
            assertEquals(0, StoreHosts.list(host, ViewIds.rc_bookmark).adapter!!.itemCount)
            // The empty view is looked up inside the shown fragment's view.
            val empty = MainScreenTest.shown(host)!!.requireView().findViewById<View>(ViewIds.pv_bookmark_empty)
            assertEquals(View.VISIBLE, empty.visibility)
        }
    }
}
