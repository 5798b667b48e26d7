/*
 * Drives the consultant page of a counselor who takes calls: the work days, asking for a call, and
 * commenting and rating. Each test builds a logged-in host on the consult data folder through
 * ConsultHosts, taps views and lets the app settle, then checks the views and the requests in
 * host.server.received, matched by path and form fields. Dialogs are read as the latest
 * Robolectric dialog still showing, so each step reads whatever dialog the previous tap opened.
 */
package app.consult

import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import app.consult.ConsultHosts.button
import app.consult.ConsultHosts.dialog
import app.consult.ConsultHosts.dialogTexts
import app.consult.ConsultHosts.dialogView
import app.consult.ConsultHosts.items
import app.consult.ConsultHosts.openConsultant
import app.consult.ConsultHosts.tap
import app.consult.ConsultHosts.texts
import app.main.StringIds
import app.main.ViewIds
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultCommentFragment
import ir.braderio.teentaak.View.Fragment.Content.Consult.CounselorDetailFragment
import ir.norsabex.lib.R as Lib
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A calling counselor: work days, asking for a call (status, wallet, subject), comment and rating once called. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h3000dp")
class ConsultCallTest {

    @Test
    fun aCallIsAskedForAfterTheStatusAndWalletChecks() {
        // use closes the host when the block ends, even if an assertion fails.
        ConsultHosts.host("consult").use { host ->
            val page = openConsultant(host, "Reza Kia")
            // The info tab is a child fragment of the consultant page, looked up by type. For this
            // counselor its work-days row is visible; for a reserving counselor the page test
            // expects it GONE.
            val info = ConsultPageTest.child<CounselorDetailFragment>(host).requireView()
            assertEquals(View.VISIBLE, info.findViewById<View>(ViewIds.ll_work_time).visibility)
            // Opening the info tab asks for the reserve dates of consultant 7, and the data folder
            // answers with one work-day row.
            assertTrue(host.server.received.any { it.path == "consultation/reserve-dates" && it.fields["consultant"] == "7" })
            assertEquals(1, items(info, ViewIds.rc_counselor_work_time))
            val request = page.findViewById<TextView>(ViewIds.tv_request)
            // The request button's label carries the call price, 1000 followed by the currency
            // string, and may hold other text as well.
            assertTrue(request.text.contains("1000 " + host.app.getString(StringIds.currency)))

            // One tap first checks the counselor's status and the wallet balance, and only then
            // shows the subject dialog.
            tap(host, request)
            assertTrue(host.server.received.any { it.path == "consultation/consultant-status" && it.fields["consultant"] == "7" })
            assertTrue(host.server.received.any { it.path == "user/wallet-balance" })
            // Held so the test can later check that this dialog, and not a newer one, has closed.
            val subject = dialog()!!
            // Submitting an empty subject keeps the dialog open and writes the subject error into
            // its tv_error.
            tap(host, button(ViewIds.tv_submit))
            assertEquals(host.app.getString(StringIds.consult_error_msg_subject),
                dialogView().findViewById<TextView>(ViewIds.tv_error).text.toString())
            dialogView().findViewById<EditText>(ViewIds.et_subject).setText("Sleep")
            tap(host, button(ViewIds.tv_submit))
            assertTrue(!subject.isShowing)
            // single fails unless exactly one reserve request was sent. Its fields are only the
            // consultant id and the typed title.
            assertEquals(mapOf("consultant" to "7", "title" to "Sleep"),
                host.server.received.single { it.path == "consultation/reserve" }.fields)
            // The waiting notice is now the top dialog, and the request button is hidden behind
            // it.
            assertTrue(dialogTexts().contains(host.app.getString(StringIds.consult_call_waiting_msg)))
            assertEquals(View.GONE, request.visibility)
        }
    }

    @Test
    fun onceCalledTheUserCommentsAndRates() {
        ConsultHosts.host("consult").use { host ->
            openConsultant(host, "Reza Kia")
            val comments = ConsultPageTest.child<ConsultCommentFragment>(host).requireView()
            // No comments are listed for this consultant, so the empty view shows.
            assertEquals(View.VISIBLE, comments.findViewById<View>(ViewIds.rl_empty).visibility)
            tap(host, comments.findViewById(ViewIds.imvComment))
            // The comment dialog shows the counselor's name, since this counselor has already
            // called.
            assertTrue(dialogTexts().contains("Reza Kia"))
            dialogView().findViewById<EditText>(ViewIds.et_comment_dialog).setText("  Thanks  ")
            tap(host, button(ViewIds.btnSubmitComment))
            // The padded text is sent trimmed. source_id is 70, an id separate from the
            // consultant's 7.
            assertEquals(mapOf("source_id" to "70", "comment" to "Thanks"),
                host.server.received.single { it.path == "consultation/comment-save" }.fields)
            assertTrue(dialogTexts().contains(host.app.getString(StringIds.submit_comment_send)))
            // The confirmation is dismissed so that the next dialog() lookup finds the dialog
            // opened by the next tap.
            dialog()!!.dismiss()

            tap(host, comments.findViewById(ViewIds.imvComment))
            // The rating is reached from inside the comment dialog, and llOpenRating opens it.
            tap(host, button(ViewIds.llOpenRating))
            dialogView().findViewById<RatingBar>(ViewIds.ratingBar).rating = 4f
            // In the rating dialog, lib_dialog_negative is the submit button.
            tap(host, button(Lib.id.lib_dialog_negative))
            // The 4f rating is sent as the whole number "4".
            assertEquals(mapOf("source_id" to "70", "rate" to "4"),
                host.server.received.single { it.path == "consultation/rate" }.fields)
            assertTrue(dialogTexts().contains(host.app.getString(StringIds.submit_rate_send)))
        }
    }

    @Test
    fun beforeBeingCalledNoCommentIsAllowed() {
        ConsultHosts.host("consult").use { host ->
            openConsultant(host, "Ali Rad")
            val comments = ConsultPageTest.child<ConsultCommentFragment>(host).requireView()
            tap(host, comments.findViewById(ViewIds.imvComment))
            // For a counselor who has not called yet, tapping the comment icon shows a refusal
            // message, checked only by its opening words.
            assertTrue(dialogTexts().any { it.startsWith("امکان ارسال نظر") })
            // The existing comments still list under the refusal.
            assertTrue(texts(comments).contains("Very kind"))
        }
    }
}
