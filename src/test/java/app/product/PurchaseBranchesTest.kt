/*
 * Robolectric tests for the two other outcomes of the book buy tap, each on its own server case.
 * In product-wallet the balance covers the price and the wallet is charged. In product-refused the
 * server's refusal is shown in a dialog and nothing is bought. Both open book 5 through a link and
 * check the recorded requests.
 */
package app.product

import app.main.StringIds
import app.main.ViewIds
import ir.braderio.teentaak.View.Activity.Vitrin.BookDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Buying a product: a balance that covers the price, a wallet the server refuses. */
@RunWith(RobolectricTestRunner::class)
class PurchaseBranchesTest {

    @Test
    fun balanceCoveringThePricePaysByWalletAndReloadsTheBook() {
        ProductHosts.host("product-wallet").use { host ->
            ProductHosts.open(host, "Book", "5")
            host.click(ViewIds.ll_media_book_download_click)
            // 8000 covers 5000: the wallet dialog, not the payment page
            ProductHosts.tapDialog(host, host.app.getString(StringIds.yes))
            // The charge goes to wallet/reduce as product 5, type 2, and no payment token is
            // requested.
            val reduce = host.server.received.single { it.path == "wallet/reduce" }
            assertEquals("5" to "2", reduce.fields["product"] to reduce.fields["product_type"])
            assertTrue(host.server.received.none { it.path == "wallet/generate" })
            // Two book/show requests are expected: the first opening and the reload after buying.
            assertEquals(2, host.server.received.count { it.path == "book/show" && it.fields["id"] == "5" })
        }
    }

    @Test
    fun refusedWalletShowsTheServersMessageAndBuysNothing() {
        ProductHosts.host("product-refused").use { host ->
            ProductHosts.open(host, "Book", "5")
            host.click(ViewIds.ll_media_book_download_click)
            val screen = host.screen()
            // The server's refusal text appears in a dialog, and the book screen stays open with
            // buy still shown.
            assertTrue(screen, screen.contains("[dialog]") && screen.contains("Wallet locked"))
            assertTrue(host.activity is BookDetailActivity)
            assertTrue(host.server.received.none { it.path == "wallet/reduce" || it.path == "wallet/generate" })
            assertEquals(host.app.getString(StringIds.buy), ProductHosts.text(host, ViewIds.tv_media_book_download_click))
        }
    }
}
