/*
 * Tests the consultant page's request button when the consultant is busy or offline, or when the
 * wallet holds less than the price. It also covers a paid reservation whose online payment is
 * refused, and a page that cannot be reached or is refused. Each test copies the "consult" data
 * folder to a temporary folder and rewrites answer files, in one test between taps, so the next
 * request sees the changed answer.
 */
package app.consult

import app.consult.ConsultHosts.button
import app.consult.ConsultHosts.dialog
import app.consult.ConsultHosts.dialogTexts
import app.consult.ConsultHosts.openConsultant
import app.consult.ConsultHosts.shown
import app.consult.ConsultHosts.tap
import app.main.StringIds
import app.main.ViewIds
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultFragment
import ir.braderio.teentaak.View.Fragment.Content.WalletChargeFragment
import ir.norsabex.lib.R as Lib
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** The call request's refusals (busy, offline, a wallet short of the price) and a refused page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h3000dp")
class ConsultBranchesTest {

    @get:Rule
    val temp = TemporaryFolder()

    /**
     * The status file is rewritten between taps, and each tap must bring up the message for the
     * current status.
     */
    @Test
    fun aBusyOrOfflineCounselorOrAShortWalletSendsNoRequest() {
        val dir = ConsultHosts.copy("consult", temp.newFolder("consult"))
        val status = File(dir, "consultation/consultant-status/GET.json")
        status.writeText("""{"success": 1, "data": {"isOnline": true, "isBusy": true}}""")
        ConsultHosts.host(dir).use { host ->
            val page = openConsultant(host, "Reza Kia")
            tap(host, page.findViewById(ViewIds.tv_request))
            // A consultant who is online but busy gets the busy message.
            assertTrue(dialogTexts().contains(host.app.getString(StringIds.consult_msg_busy)))
            dialog()!!.dismiss()

            status.writeText("""{"success": 1, "data": {"isOnline": false, "isBusy": false}}""")
            tap(host, page.findViewById(ViewIds.tv_request))
            assertTrue(dialogTexts().contains(host.app.getString(StringIds.consult_msg_offline)))
            dialog()!!.dismiss()
            // Neither the busy nor the offline case asks for the wallet balance, so the status is
            // checked before the balance.
            assertTrue(host.server.received.none { it.path == "user/wallet-balance" })

            // Online, but the wallet holds less than the price: charging is offered instead.
            status.writeText("""{"success": 1, "data": {"isOnline": true, "isBusy": false}}""")
            File(dir, "user/wallet-balance/GET.json").writeText("""{"success": 1, "data": {"balance": "500"}}""")
            tap(host, page.findViewById(ViewIds.tv_request))
            assertTrue(dialogTexts().any { it.startsWith(host.app.getString(StringIds.consult_wallet_low)) })
            // The low-wallet dialog's negative button leads to the wallet charge screen, and no
            // reservation is sent.
            tap(host, button(Lib.id.lib_dialog_negative))
            assertTrue(shown(host) is WalletChargeFragment)
            assertTrue(host.server.received.none { it.path == "consultation/reserve" })
        }
    }

    @Test
    fun aPaidSlotTheWalletCannotCoverIsOfferedOnlinePaymentAndStaysUnpaid() {
        val dir = ConsultHosts.copy("consult", temp.newFolder("consult"))
        val page6 = File(dir, "consultation/consultation/GET@consultant=6.json")
        // Consultant 6's answer is edited so that its id value 41 reads 0, and the wallet balance
        // is set to 500.
        page6.writeText(page6.readText().replace("\"id\": \"41\"", "\"id\": \"0\""))
        File(dir, "user/wallet-balance/GET.json").writeText("""{"success": 1, "data": {"balance": "500"}}""")
        File(dir, "wallet/generate").mkdirs()
        // The payment request fails with success 0 and a message that must stay on screen.
        File(dir, "wallet/generate/POST.json").writeText("""{"success": 0, "errors": {"code": 1, "message": "Gateway closed"}}""")
        ConsultHosts.host(dir).use { host ->
            val page = openConsultant(host, "Mina Sadr")
            tap(host, page.findViewById(ViewIds.tv_request))
            val form = ConsultHosts.dialogView()
            form.findViewById<android.widget.EditText>(ViewIds.et_subject).setText("Homework")
            tap(host, form.findViewById(ViewIds.tv_date))
            // The date picker's positive button accepts its default date, and the time list then
            // takes the slot at adapter position 1.
            tap(host, button(Lib.id.lib_picker_positive))
            tap(host, form.findViewById(ViewIds.tv_time))
            val times = ConsultHosts.dialogView().findViewById<androidx.recyclerview.widget.RecyclerView>(ViewIds.rc_times)
            tap(host, times.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(ViewIds.ll_time))
            tap(host, form.findViewById(Lib.id.lib_dialog_negative))
            assertEquals("Homework", host.server.received.single { it.path == "consultation/reserve" }.fields["title"])
            // 1000 asked, 500 held: the wallet isn't charged; online payment is offered instead.
            assertTrue(dialogTexts().contains(host.app.getString(StringIds.wallet_no_balance)))
            tap(host, button(Lib.id.lib_dialog_negative))
            // The online payment names reservation 90, and no wallet deduction is sent.
            assertEquals("90", host.server.received.single { it.path == "wallet/generate" }.fields["reserve_id"])
            assertTrue(host.server.received.none { it.path == "wallet/reduce" })
            // The refusal stays on the screen: the activity is not rebuilt under it.
            assertTrue(!host.activity!!.isDestroyed && dialogTexts().contains("Gateway closed"))
        }
    }

    @Test
    fun aPageThatCantBeReachedShowsTheErrorWhoseRetryLoadsIt() {
        val dir = ConsultHosts.copy("consult", temp.newFolder("consult"))
        ConsultHosts.host(dir).use { host ->
            host.launch()
            val card = ConsultHosts.withText(shown(host).requireView(), ViewIds.ll_consultant, "Ali Rad")
            // The port is read before shutdown, so the second server can take the same port that
            // the app's base URL still points to.
            val port = okhttp3.HttpUrl.parse(host.server.baseUrl)!!.port()
            host.server.shutdown()
            // With the server down, tapping the card must show the error fragment with the
            // connection error text.
            tap(host, card)
            val error = shown(host)
            assertTrue(error is app.navigation.support.ErrorFragment)
            assertEquals(host.app.getString(StringIds.connection_error_message),
                error.requireView().findViewById<android.widget.TextView>(ViewIds.tv_error).text.toString())
            // A new server on the same folder and port answers the retry. The finally block shuts
            // it down even if an assertion fails.
            val server = server.standin.StandInServer(dir).start(port)
            try {
                tap(host, error.requireView().findViewById(ViewIds.layout_retry))
                // Retry must load the consultant page by asking again for consultant 5.
                assertTrue(shown(host) is ConsultFragment)
                assertTrue(server.received.any { it.path == "consultation/consultation" && it.fields["consultant"] == "5" })
                assertTrue(ConsultHosts.texts(shown(host).requireView()).contains("Ali Rad"))
            } finally {
                server.shutdown()
            }
        }
    }

    @Test
    fun aRefusedPageShowsTheServersMessage() {
        val dir = ConsultHosts.copy("consult", temp.newFolder("consult"))
        // Consultant 5's page now answers success 0 with a message.
        File(dir, "consultation/consultation/GET@consultant=5.json")
            .writeText("""{"success": 0, "errors": {"code": 3, "message": "Not available"}}""")
        ConsultHosts.host(dir).use { host ->
            openConsultant(host, "Ali Rad")
            assertTrue(shown(host) is ConsultFragment)
            assertTrue(dialogTexts().contains("Not available"))
            // The refused page must add no child fragments, so no content is built under the
            // message dialog.
            assertEquals(0, shown(host).childFragmentManager.fragments.size)
        }
    }
}
