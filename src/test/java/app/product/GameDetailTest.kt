/*
 * Robolectric tests for the game detail screen against the product-game server case, set up like
 * the book tests. Each test builds a logged-in host with ProductHosts.host, opens a game link with
 * ProductHosts.open, and checks the screen and the recorded requests after each tap. An APK game
 * ends in an install intent that ProductHosts.outside catches. An HTML game places a fragment
 * inside the same screen, and a paid game with a low balance ends in a browser intent.
 */
package app.product

import android.content.Intent
import app.main.StringIds
import app.main.ViewIds
import ir.braderio.teentaak.View.Activity.Vitrin.GameDetailActivity
import ir.braderio.teentaak.View.Fragment.Content.CategoryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A game link opens the game's detail: APK download then install, an HTML game, buying. */
@RunWith(RobolectricTestRunner::class)
class GameDetailTest {

    /**
     * Game 3 is free: the tap downloads its APK and then starts the system installer, which the
     * host cannot run.
     */
    @Test
    fun freeGameDownloadsItsApkThenAsksToInstallIt() {
        ProductHosts.host("product-game").use { host ->
            ProductHosts.open(host, "Game", "3")
            assertTrue(host.activity is GameDetailActivity)
            assertEquals("Kart", ProductHosts.text(host, ViewIds.tv_media_game_name))
            assertEquals(host.app.getString(StringIds.download), ProductHosts.text(host, ViewIds.tv_media_game_download_click))
            val install = ProductHosts.outside(host) { host.view<android.view.View>(ViewIds.rl_media_game_download_click).performClick() }
            assertEquals(Intent.ACTION_VIEW, install.action)
            // The installer intent is typed with the APK MIME type.
            assertEquals("application/vnd.android.package-archive", install.type)
            assertEquals(host.app.getString(StringIds.install), ProductHosts.text(host, ViewIds.tv_media_game_download_click))
            // Once the installer starts, the button reads install and the percent label shows
            // %100.
            assertEquals("%100", ProductHosts.text(host, ViewIds.tv_media_game_download_percent))
            // the download is reported just before the installer starts, so its request may
            // still be on its way
            ProductHosts.await(host) { host.server.received.any { it.path == "game/download" } }
            assertTrue(host.server.received.any { it.path == "game/download" && it.fields["id"] == "3" })
        }
    }

    /**
     * Game 4 is an HTML game: its tap asks the server for html-game/generate and starts no
     * activity.
     */
    @Test
    fun htmlGameOpensInItsWebScreen() {
        ProductHosts.host("product-game").use { host ->
            ProductHosts.open(host, "Game", "4")
            host.click(ViewIds.rl_media_game_download_click)
            assertTrue(host.server.received.any { it.path == "html-game/generate" && it.fields["id"] == "4" })
            // The web game shows as a CategoryFragment inside fl_main_container of the detail
            // screen.
            val web = (host.activity as GameDetailActivity).supportFragmentManager.findFragmentById(ViewIds.fl_main_container)
            assertTrue(web is CategoryFragment)
        }
    }

    /**
     * Game 8 is paid and the balance is low, so the buy tap leads to the payment browser.
     */
    @Test
    fun paidGameWithLowBalanceGoesToThePaymentPage() {
        ProductHosts.host("product-game").use { host ->
            ProductHosts.open(host, "Game", "8")
            assertEquals(host.app.getString(StringIds.buy), ProductHosts.text(host, ViewIds.tv_media_game_download_click))
            host.click(ViewIds.imv_vitrin_bookmark)
            assertTrue(host.server.received.any { it.path == "game/bookmark" && it.fields["id"] == "8" && it.fields["value"] == "1" })
            host.click(ViewIds.rl_media_game_download_click)
            val browser = ProductHosts.outside(host) { ProductHosts.tapDialog(host, host.app.getString(StringIds.buy), settle = false) }
            val token = host.server.received.single { it.path == "wallet/generate" }
            // A game is sent as product_type 1, where a book is sent as 2.
            assertEquals("8" to "1", token.fields["product"] to token.fields["product_type"])
            assertEquals(Intent.ACTION_VIEW, browser.action)
            // The payment page gives no answer, so the button still reads buy.
            assertEquals(host.app.getString(StringIds.buy), ProductHosts.text(host, ViewIds.tv_media_game_download_click))
        }
    }

    @Test
    fun detailsTabShowsTheGameAndCommentsTabItsComments() {
        ProductHosts.host("product-game").use { host ->
            ProductHosts.open(host, "Game", "3")
            // tab selects the tab, settles, and returns its title together with the visible page
            // under the pager.
            val (details, page) = ProductHosts.tab(host, 0)
            assertEquals(host.app.getString(StringIds.tab_details), details)
            assertEquals("Fast cars", page.findViewById<android.widget.TextView>(ViewIds.tv_introduce).text.toString())
            val (comments, other) = ProductHosts.tab(host, 1)
            assertEquals(host.app.getString(StringIds.tab_comments), comments)
            // The comments page must contain the comment icon.
            assertTrue(other.findViewById<android.view.View>(ViewIds.imvCommentGame) != null)
        }
    }
}
