/*
 * Covers the subscription voucher reached from the paid home tile and the wallet gift card, which
 * can be redeemed from its own tile or from the wallet screen's voucher dialog. Each test types
 * into the fields, submits, and checks the recorded server requests. The wallet tests read the
 * final message box through message in the companion object.
 */
package app.account

import android.view.View
import android.widget.EditText
import app.main.StringIds
import app.main.ViewIds
import app.prefs.SessionPrefs
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Oauth.voucher.VoucherFragment
import ir.braderio.teentaak.View.Fragment.Oauth.voucher.WalletVoucherFragment
import ir.norsabex.lib.View.JustifiedTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** Vouchers: the subscription voucher a paid tile asks for, and the wallet's gift cards. */
@RunWith(RobolectricTestRunner::class)
class VoucherTest {

    @Test
    fun paidTileAsksForTheSubscriptionVoucherThenRereadsTheProfile() {
        AccountHosts.host("account").use { host ->
            host.launch()
            // Before paying, the session prefs must not report the check flag, so the later
            // assertion shows that the payment changed it.
            assertFalse(SessionPrefs.isCheckSimple(host.app))
            // Tiles are counted across all rows of the home grid; in this data folder tile 3 is
            // the paid one and tile 2 is the wallet.
            AccountHosts.tapTile(host, 3)
            assertTrue(MainScreenTest.shown(host) is VoucherFragment)
            host.type(ViewIds.et_pay_active_code, "1234")
            host.type(ViewIds.et_pay_phone, "09123334444")
            host.click(ViewIds.btn_pay)

            val charge = host.server.received.single { it.path == "user/charge" }
            // Comparing the whole map checks that the charge sends the pin and phone fields and
            // nothing more.
            assertEquals(mapOf("pin" to "1234", "phone" to "09123334444"), charge.fields)
            // The profile is read again (without skipWallet): the stand-in now says active.
            assertTrue(host.server.received.last().let { it.path == "user/getprofile" && it.fields.isEmpty() })
            // The active-voucher text is read from the string resources, so the check follows
            // whatever the app's text is.
            assertTrue(host.screen().contains(host.app.getString(StringIds.voucher_active)))
            assertTrue(SessionPrefs.isCheckSimple(host.app))
        }
    }

    @Test
    fun walletTileRedeemsAGiftCard() {
        AccountHosts.host("account").use { host ->
            host.launch()
            AccountHosts.tapTile(host, 2)
            assertTrue(MainScreenTest.shown(host) is WalletVoucherFragment)
            assertEquals("One gift card a month.", host.view<JustifiedTextView>(ViewIds.tv_wallet_detail).text)
            // The code is typed with a trailing space, and the request below must carry it
            // trimmed.
            host.type(ViewIds.et_wallet_active_code, "GIFT-1 ")
            host.click(ViewIds.btn_submit_wallet)
            assertEquals("GIFT-1", host.server.received.single { it.path == "wallet/sharj" }.fields["voucher"])
            assertEquals("10,000 added to your wallet.", message())
        }
    }

    @Test
    fun walletChargeVoucherDialogRedeemsAGiftCard() {
        AccountHosts.host("account").use { host ->
            host.launch()
            host.click(ViewIds.tabSettings)
            host.click(ViewIds.ll_wallet)
            host.click(ViewIds.btn_voucher)
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(host.app.getString(StringIds.wallet_voucher_description),
                dialog.findViewById<JustifiedTextView>(ViewIds.tv_dialog_description).text)
            dialog.findViewById<EditText>(ViewIds.et_dialog_wallet_active_code).setText("GIFT-1")
            dialog.findViewById<View>(ViewIds.btn_dialog_confirm).performClick()
            host.settle()
            // Confirming must close the dialog once the redeem request has been answered.
            assertFalse(dialog.isShowing)
            assertEquals("GIFT-1", host.server.received.single { it.path == "wallet/sharj" }.fields["voucher"])
            assertEquals("10,000 added to your wallet.", message())
        }
    }

    /**
     * message serves both wallet tests. It reads the newest alert dialog's message through its
     * Robolectric shadow, so it fails if no alert dialog was shown.
     */
    companion object {
        /** The message of the last message box the app showed. */
        fun message(): String = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
    }
}
