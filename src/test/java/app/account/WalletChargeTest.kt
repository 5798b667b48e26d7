/*
 * Follows a wallet charge from the settings tab. It checks the shown balance, the amount sent to
 * wallet/generate, the token from that answer passed on to wallet/charge, and the browser intent
 * the app starts for the payment page.
 */
package app.account

import android.content.Intent
import android.widget.TextView
import app.main.ViewIds
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Content.WalletChargeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The settings tab's wallet link: the balance, then a charge paid in the browser. */
@RunWith(RobolectricTestRunner::class)
class WalletChargeTest {

    @Test
    fun chargeOpensThePaymentPageForTheServersToken() {
        AccountHosts.host("account").use { host ->
            host.launch()
            host.click(ViewIds.tabSettings)
            host.click(ViewIds.ll_wallet)
            assertTrue(MainScreenTest.shown(host) is WalletChargeFragment)
            assertTrue(host.view<TextView>(ViewIds.tv_balance).text.startsWith("2500"))

            host.type(ViewIds.et_wallet_active_code, "20000")
            val browser = AccountHosts.clickForStarted(host, ViewIds.btn_increase_balance)
            val token = host.server.received.single { it.path == "wallet/generate" }
            assertEquals("20000", token.fields["amount"])
            // The token comes from the generate answer and must reach the charge request
            // unchanged.
            assertEquals("tok-1", host.server.received.single { it.path == "wallet/charge" }.fields["token"])
            assertEquals(Intent.ACTION_VIEW, browser.action)
            // The page address is the server's base URL plus the payment path carrying the same
            // token, so it follows whatever port the test server took.
            assertEquals(host.server.baseUrl + "payment/pay?token=tok-1", browser.dataString)
        }
    }
}
