/*
 * Robolectric tests for one service's page, which each test reaches through openService by
 * launching the app and tapping the first product of the home tile 0 section. The tests then read
 * texts by id from the shown screen, switch the pager between its comments and details items, and
 * drive dialogs found through ShadowDialog. Each check looks at the views or at the requests the
 * recorded server received. The payment tests tap a plan in the subscription dialog and follow one
 * of two paths: a direct wallet reduce, or a balance check that leads to generate. The last tests
 * cover leaving before the balance reply arrives and a service the server refuses.
 */
package app.service

import app.home.HomeHosts.texts
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.home.HomeFragment
import app.main.DrawableIds
import app.main.StringIds
import app.main.ViewIds
import app.settings.MainViewHolder
import app.start.AppHost
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServiceMarketFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A service's page: its details and comments tabs, bookmark, share and subscription. */
@RunWith(RobolectricTestRunner::class)
class ServicePageTest {

    /** From the home page's service section to the service's page. */
    private fun openService(host: AppHost) {
        host.launch()
        val products = host.section(0).findViewById<RecyclerView>(ViewIds.category_list)
        host.tap(row(products, 0).findViewById(ViewIds.ll_product))
        // Every test here starts with this, so a wrong landing fails here rather than in the
        // test's own checks.
        assertTrue(host.shown() is ServiceMarketFragment)
    }

    /**
     * The view is looked up under the currently shown screen's root, so after a navigation ids
     * resolve against the new screen.
     */
    private fun AppHost.text(id: Int): String =
        shown().requireView().findViewById<android.widget.TextView>(id).text.toString()

    @Test
    fun servicePageShowsTheServiceAndItsDetailsTab() {
        serviceHost().use { host ->
            openService(host)
            assertEquals("Chess Club", host.text(ViewIds.tv_service_title))
            assertEquals("Think ahead", host.text(ViewIds.tv_service_sub_title))
            assertEquals("4", host.text(ViewIds.tv_service_users_points))
            assertEquals(host.app.getString(StringIds.service_subscribe), host.text(ViewIds.btn_service_status))
            // The pager opens on item 1, the details; the comments test switches it to item 0.
            assertEquals(1, host.view<ViewPager>(ViewIds.viewPager).currentItem)
            assertEquals("Boards", host.text(ViewIds.tv_service_facilities))
            assertEquals("Ali", host.text(ViewIds.tv_service_creator))
            assertEquals("120 \u0646\u0641\u0631 ", host.text(ViewIds.tv_service_viewed))
            assertEquals("35 \u0646\u0641\u0640\u0631 ", host.text(ViewIds.tv_service_users_count))
            assertEquals(" \u062f\u0647 \u062a\u0627 \u0628\u06cc\u0633\u062a \u0633\u0627\u0644 ", host.text(ViewIds.tv_service_avrage))
            assertEquals("1403/1/1", host.text(ViewIds.tv_service_update_time))
            assertEquals("Kids", texts(host.row(ViewIds.rc_service_tags, 0))[0])
            // The gallery shows its video and its picture; an audio file has no row.
            assertEquals(2, host.shown().requireView().findViewById<RecyclerView>(ViewIds.rc_service_screen_shots).adapter!!.itemCount)
            assertEquals(View.VISIBLE, host.row(ViewIds.rc_service_screen_shots, 1).findViewById<View>(ViewIds.imv_gallery).visibility)
            // Another service whose user is subscribed takes them on to its home page.
            host.tap(host.row(ViewIds.rc_service_other_service, 0).findViewById(ViewIds.ll_product))
            assertTrue(host.shown() is HomeFragment)
            assertTrue(host.server.received.any { it.path == "app/pages" && it.fields["service_id"] == "45" })
        }
    }

    /**
     * Comments are paged: page 2 is requested once the first rows are laid out, and page 3 never
     * is. A comment with no star is refused; with three stars it is saved and then rated.
     */
    @Test
    fun commentsTabPagesAndACommentNeedsAStar() {
        serviceHost().use { host ->
            openService(host)
            // Setting currentItem directly skips any swipe; settle then lets the comments tab
            // load.
            host.view<ViewPager>(ViewIds.viewPager).currentItem = 0
            host.settle()
            assertTrue(texts(host.row(ViewIds.rc_service_comments, 0)).contains("Great club"))
            // This second settle, after row has laid out the first rows, lets the request for the
            // next page go out.
            host.settle()
            assertTrue(host.server.received.any { it.path == "service-market/comment-list" && it.fields["source_id"] == "42" && it.fields["page"] == "2" })
            assertFalse(host.server.received.any { it.path == "service-market/comment-list" && it.fields["page"] == "3" })
            // No star: the comment is not sent.
            host.tap(host.shown().requireView().findViewById(ViewIds.ll_add_comment))
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<EditText>(ViewIds.et_comment_dialog).setText("Nice")
            // Tapping lib_dialog_negative in this dialog is what sends the comment.
            host.tap(dialog.findViewById(ViewIds.lib_dialog_negative))
            assertTrue(dialogText().contains(host.app.getString(StringIds.submit_rate_send_error)))
            assertFalse(host.server.received.any { it.path == "service-market/comment-save" })
            // The error dialog is dismissed, and the comment dialog, still held in dialog with its
            // typed text, takes the next tap; the saved comment is still Nice.
            ShadowDialog.getLatestDialog().dismiss()
            // Three stars: the comment, then the rating.
            dialog.findViewById<RatingBar>(ViewIds.rb_data_rate).rating = 3f
            host.tap(dialog.findViewById(ViewIds.lib_dialog_negative))
            assertTrue(host.server.received.any { it.path == "service-market/comment-save" && it.fields["source_id"] == "42" && it.fields["comment"] == "Nice" })
            // The rating bar holds 3f, but the rating is sent as the text 3, a whole number.
            assertTrue(host.server.received.any { it.path == "service-market/rate" && it.fields["rate"] == "3" })
            assertTrue(dialogText().contains(host.app.getString(StringIds.submit_succses)))
        }
    }

    /**
     * The toolbar's settings icon works as the bookmark here and its cart icon as share.
     */
    @Test
    fun bookmarkTogglesAndShareSendsTheServiceLink() {
        serviceHost().use { host ->
            openService(host)
            host.tap(MainViewHolder.iconSettings!!)
            assertTrue(host.server.received.any { it.path == "service-market/bookmark" && it.fields["source_id"] == "42" })
            // createdFromResId checks which drawable resource was set, so only the filled bookmark
            // resource passes.
            assertEquals(DrawableIds.ic_bookmark_fill, shadowOf(MainViewHolder.iconSettings!!.drawable).createdFromResId)
            val shared = sharedText(host.tapForStarted(MainViewHolder.iconCart!!))!!
            // Only the end of the link is checked, so its host part does not matter; the failure
            // message prints the whole text.
            assertTrue(shared, shared.endsWith("/service/42"))
        }
    }

    /**
     * Plan row 0 is taken straight from the wallet with no balance check, and the page is fetched
     * again, giving two list requests for id 42.
     */
    @Test
    fun freePlanIsTakenFromTheWalletAndThePageLoadedAgain() {
        serviceHost().use { host ->
            openService(host)
            host.click(ViewIds.btn_service_status)
            val plans = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(ViewIds.rc_subscription)
            // Two plans are offered; row 0 is used here and row 1 by the paid-plan tests.
            assertEquals(2, plans.adapter!!.itemCount)
            host.tap(row(plans, 0).findViewById(ViewIds.btnSubscribe))
            assertTrue(host.server.received.any { it.path == "wallet/reduce" && it.fields["subscription"] == "1" })
            assertEquals(2, host.server.received.count { it.path == "service-market/list" && it.fields["id"] == "42" })
            assertFalse(host.server.received.any { it.path == "user/wallet-balance" })
        }
    }

    @Test
    fun paidPlanWithAnEmptyWalletGoesToPaymentWhichStaysUnpaid() {
        serviceHost().use { host ->
            openService(host)
            host.click(ViewIds.btn_service_status)
            host.tap(row(ShadowDialog.getLatestDialog().findViewById(ViewIds.rc_subscription), 1).findViewById(ViewIds.btnSubscribe))
            assertTrue(host.server.received.any { it.path == "user/wallet-balance" })
            // The balance check finds no balance and says so in a dialog before any payment
            // starts.
            assertTrue(dialogText().contains(host.app.getString(StringIds.wallet_no_balance)))
            // This is a plain performClick with no settle, so the generate request may come after
            // the click. Once the request is seen, each remaining pass returns at once without
            // sleeping; otherwise the wait lasts about 200 × 10 ms, two seconds.
            ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.lib_dialog_negative).performClick()
            repeat(200) {
                if (host.server.received.any { it.path == "wallet/generate" }) return@repeat
                Thread.sleep(10)
            }
            assertTrue(host.server.received.any { it.path == "wallet/generate" && it.fields["subscription"] == "2" })
            // A paid plan with an empty wallet must never be reduced from the wallet.
            assertFalse(host.server.received.any { it.path == "wallet/reduce" })
            // The refusal stays on the screen: the activity is not rebuilt under it.
            host.settle()
            // After settling, the activity must still be alive, so the refusal dialog stays on
            // screen.
            assertFalse(host.activity!!.isDestroyed)
            assertTrue(dialogText().contains("Payment not completed"))
        }
    }

    /**
     * Leaving the page while the balance reply is still pending must cause no crash and must leave
     * the service page gone.
     */
    @Test
    fun leavingThePageBeforeTheBalanceArrivesIsQuiet() {
        serviceHost().use { host ->
            openService(host)
            host.click(ViewIds.btn_service_status)
            // performClick without settle starts the balance request but keeps its reply waiting
            // on the main looper until the back below has run.
            row(ShadowDialog.getLatestDialog().findViewById(ViewIds.rc_subscription), 1).findViewById<View>(ViewIds.btnSubscribe).performClick()
            // Back before the main thread hands the app the balance reply.
            @Suppress("DEPRECATION") host.activity!!.onBackPressed()
            (host.activity as FragmentActivity).supportFragmentManager.executePendingTransactions()
            // settle hands the pending balance reply over only after the page is gone.
            host.settle()
            assertTrue(host.server.received.any { it.path == "user/wallet-balance" })
            assertFalse(host.shown() is ServiceMarketFragment)
        }
    }

    /**
     * On the refused fixture, the server's message shows in a dialog and pv_service_market stays
     * VISIBLE.
     */
    @Test
    fun refusedServiceShowsTheServersMessage() {
        serviceHost("service-refused").use { host ->
            openService(host)
            assertTrue(dialogText().contains("Service closed"))
            assertEquals(View.VISIBLE, host.shown().requireView().findViewById<View>(ViewIds.pv_service_market).visibility)
        }
    }
}
