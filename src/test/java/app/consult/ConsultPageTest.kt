/*
 * Opens consultant pages from their home cards and checks the header, the status colour, the price
 * and both tab fragments. Tests share a data folder through ConsultHosts. One copies it into a
 * temporary folder and overwrites a comment-list file to change the server's answer. The companion
 * builds the expected status filter and finds a tab fragment among the shown page's child
 * fragments.
 */
package app.consult

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.consult.ConsultHosts.items
import app.consult.ConsultHosts.openConsultant
import app.consult.ConsultHosts.shown
import app.consult.ConsultHosts.texts
import app.main.ColorRes
import app.main.StringIds
import app.main.ViewIds
import app.start.AppHost
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultCommentFragment
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultFragment
import ir.braderio.teentaak.View.Fragment.Content.Consult.CounselorDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** A consultant's card on the home page opens their page: the counselor, the info and comments tabs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h3000dp")
class ConsultPageTest {

    /**
     * A fresh folder per test, deleted afterwards, so the edited copy of the data never touches
     * the shared resources.
     */
    @get:Rule
    val temp = TemporaryFolder()

    @Test
    fun aConsultantCardOnHomeOpensTheirPageWithInfoAndComments() {
        ConsultHosts.host("consult").use { host ->
            val page = openConsultant(host, "Ali Rad")
            assertTrue(shown(host) is ConsultFragment)
            // The page is loaded by consultant id, 5 for this card.
            assertTrue(host.server.received.any { it.path == "consultation/consultation" && it.fields["consultant"] == "5" })
            val shownTexts = texts(page)
            // The header shows the name, the category, the free price label, the rating and both
            // tab titles. The texts are passed as the failure message.
            assertTrue(shownTexts.toString(), shownTexts.containsAll(listOf("Ali Rad", "Family",
                host.app.getString(StringIds.free), "4.5", host.app.getString(StringIds.consult_tab_info),
                host.app.getString(StringIds.consult_tab_comment))))
            // PorterDuffColorFilter compares by colour and mode, so an online status must be
            // tinted with status_online in SRC_ATOP.
            assertEquals(status(host, ColorRes.status_online), page.findViewById<ImageView>(ViewIds.imv_status).colorFilter)
            // No reservation yet: the request button shows, the reserved time doesn't.
            assertEquals(View.VISIBLE, page.findViewById<View>(ViewIds.tv_request).visibility)
            assertEquals(View.GONE, page.findViewById<View>(ViewIds.ll_reserve_time).visibility)
            // The info tab: duration, tags, CV; a reserving counselor shows the price, not work days.
            val info = child<CounselorDetailFragment>(host).requireView()
            assertTrue(texts(info).containsAll(listOf("30 " + host.app.getString(StringIds.duration_unit), "Teens",
                "Twenty years of family work")))
            assertEquals(View.GONE, info.findViewById<View>(ViewIds.ll_work_time).visibility)
            // The comments tab: the first page, then the next (empty) one ends the list.
            val comments = child<ConsultCommentFragment>(host).requireView()
            // One comment in the first page.
            assertEquals(1, items(comments, ViewIds.rc_consult_comment))
            assertTrue(texts(comments).containsAll(listOf("Very kind", "Sara N")))
            // Comments are loaded by a source_id of 50, not by the consultant id 5.
            val pages = host.server.received.filter { it.path == "consultation/comment-list" && it.fields["source_id"] == "50" }
            // Page 1 and then page 2 are asked, and the empty second page stops the list.
            assertEquals(listOf("1", "2"), pages.map { it.fields["page"] })
        }
    }

    @Test
    fun aCommentWithNoRatingStillShowsItsReply() {
        val dir = ConsultHosts.copy("consult", temp.newFolder("consult"))
        // The file name matches a GET with page 1 and source_id 50, so this reply replaces the
        // first comment page. The comment has no rating field.
        File(dir, "consultation/comment-list/GET@page=1&source_id=50.json").writeText("""{"success": 1, "data": [{"comment": "Very kind",
            "user_name": "Sara", "user_family": "N", "replies": [{"comment": "Thank you", "user_name": "Dr", "user_family": "K"}]}]}""")
        ConsultHosts.host(dir).use { host ->
            openConsultant(host, "Ali Rad")
            val comments = child<ConsultCommentFragment>(host).requireView()
            // The reply's author is shown as name and family name joined by a space.
            assertTrue(texts(comments).toString(), texts(comments).containsAll(listOf("Very kind", "Thank you", "Dr K")))
        }
    }

    @Test
    fun busyAndOfflineCounselorsShowTheirStatusAndPrice() {
        ConsultHosts.host("consult").use { host ->
            val busy = openConsultant(host, "Reza Kia")
            // A busy counselor gets the busy tint.
            assertEquals(status(host, ColorRes.status_busy), busy.findViewById<ImageView>(ViewIds.imv_status).colorFilter)
            // The busy counselor's price is prefixed with the call-price label, and the offline
            // counselor's price below is not.
            val price = host.app.getString(StringIds.consult_call_price) + " 1000 " + host.app.getString(StringIds.currency)
            assertEquals(price, busy.findViewById<TextView>(ViewIds.tv_consult_price).text.toString())
            // Goes back to the home page to open the second consultant from its card.
            host.back()
            ConsultHosts.tap(host, ConsultHosts.withText(shown(host).requireView(), ViewIds.ll_consultant, "Mina Sadr"))
            val offline = shown(host).requireView()
            assertEquals(status(host, ColorRes.status_offline), offline.findViewById<ImageView>(ViewIds.imv_status).colorFilter)
            assertEquals("1000 " + host.app.getString(StringIds.currency),
                offline.findViewById<TextView>(ViewIds.tv_consult_price).text.toString())
        }
    }

    companion object {
        /**
         * Builds the same filter the page sets on the status icon, so the two can be compared with
         * equals.
         */
        fun status(host: AppHost, color: Int) = PorterDuffColorFilter(host.app.getColor(color), PorterDuff.Mode.SRC_ATOP)

        /** The consultant page's tab fragment of type [T]. */
        inline fun <reified T> child(host: AppHost): androidx.fragment.app.Fragment =
            shown(host).childFragmentManager.fragments.first { it is T }
    }
}
