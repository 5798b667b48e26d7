/*
 * Opens the club by tapping the first tile of a logged-in host on store-club. It then checks the
 * header, the filters and the items, a buy by points, a score too low for the price, and a switch
 * of filter. The large-screen qualifier leaves room for the lists to lay out their rows, so
 * positions can be found as view holders. buy reaches into the horizontal list inside the first
 * category row, and message reads an AlertDialog's text.
 */
package app.store

import app.home.HomeHosts
import android.app.AlertDialog
import android.app.Dialog
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.main.StringIds
import app.main.ViewIds
import app.route.TileRouteTest
import app.start.AppHost
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Content.Market.ClubMarketFragment
import ir.norsabex.lib.View.BottomDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The club: its filters and items, the user's score checked against an item's price, buying by points. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h3000dp")
class ClubTest {

    @Test
    fun clubShowsItsItemsAndBuysOneByPoints() {
        StoreHosts.host("store-club").use { host ->
            open(host)
            val texts = HomeHosts.texts(MainScreenTest.shown(host)!!.requireView())
            val score = host.app.getString(StringIds.score)
            val currency = host.app.getString(StringIds.currency)
            // The user's name and score, the filters, a category, and each item with its price in
            // points.
            assertTrue(texts.toString(), texts.containsAll(listOf("Sara", "300 $score", "All", "New", "Stickers", "Star", "100 $currency", "Crown", "500 $currency")))
            // The club shows two filters, All and New.
            assertEquals(2, StoreHosts.list(host, ViewIds.rc_vitrin_club_filter).adapter!!.itemCount)
            // The first page of vitrine 15 is requested with pageId 1.
            assertTrue(host.server.received.any { it.path == "page/pages" && it.fields["vitrine"] == "15" && it.fields["pageId"] == "1" })

            // 100 points of the user's 300: confirmed, then bought by points.
            buy(host, 0)
            val confirm = ShadowDialog.getLatestDialog() as BottomDialog
            // In this dialog, the confirmation is made with the negative button.
            confirm.findViewById<View>(ir.norsabex.lib.R.id.lib_dialog_negative).performClick()
            host.settle()
            val bought = host.server.received.single { it.path == "wallet/buy-by-point" }
            // Item 71 of product type 15, sent with an empty discount.
            assertEquals(mapOf("product" to "71", "product_type" to "15", "discount" to ""), bought.fields)
            assertEquals(host.app.getString(StringIds.club_buy_success), message(ShadowDialog.getLatestDialog()))
            // The main screen is not rebuilt: the same activity, the club's title.
            assertFalse(host.activity!!.isDestroyed)
            assertEquals("Club", MainScreenTest.title(host))
        }
    }

    @Test
    fun aScoreBelowThePriceBuysNothing() {
        StoreHosts.host("store-club").use { host ->
            open(host)
            // 500 points is more than the user's 300, checked against the score the server gives now.
            val profiles = host.server.received.count { it.path == "user/getprofile" }
            // The buy asks for the profile again, so the count rises; 500 is then checked against
            // the score in that reply.
            buy(host, 1)
            assertTrue(host.server.received.count { it.path == "user/getprofile" } > profiles)
            assertEquals(host.app.getString(StringIds.club_not_enough_score), message(ShadowDialog.getLatestDialog()))
            assertTrue(host.server.received.none { it.path == "wallet/buy-by-point" })
        }
    }

    @Test
    fun anotherFilterLoadsItsPageAndAnEmptyPageShowsTheEmptyView() {
        StoreHosts.host("store-club").use { host ->
            open(host)
            val filters = StoreHosts.list(host, ViewIds.rc_vitrin_club_filter)
            // Tapping the second filter's title loads that filter's page, with pageId 2.
            StoreHosts.tap(host, filters, 1, ViewIds.tv_market_filter_title)
            assertTrue(host.server.received.any { it.path == "page/pages" && it.fields["vitrine"] == "15" && it.fields["pageId"] == "2" })
            assertEquals(0, StoreHosts.list(host, ViewIds.rc_vitrin_club).adapter!!.itemCount)
            val empty = MainScreenTest.shown(host)!!.requireView().findViewById<View>(ViewIds.empty_vitrin_club_data)
            assertEquals(View.VISIBLE, empty.visibility)
        }
    }

    /** Starts logged in and taps the club's tile. */
    private fun open(host: AppHost) {
        host.launch()
        TileRouteTest.tapTile(host, 0)
        assertTrue(MainScreenTest.shown(host) is ClubMarketFragment)
        assertEquals("Club", MainScreenTest.title(host))
    }

    /** Taps the buy button of item [index] of the first category. */
    private fun buy(host: AppHost, index: Int) {
        val items = StoreHosts.list(host, ViewIds.rc_vitrin_club)
        // The first club row holds a nested RecyclerView of items.
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and !! turns
        // that into a failure.
        val strip = items.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(ViewIds.category_list)
        StoreHosts.tap(host, strip, index, ViewIds.media_club_button)
    }

    private fun message(dialog: Dialog): String =
        (dialog as AlertDialog).findViewById<android.widget.TextView>(android.R.id.message).text.toString()
}
