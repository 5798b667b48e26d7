/*
 * Opens a book from a browsable view intent and checks the analysis sections its detail fragment
 * lists. It then checks the dialogs opened by a person row, a positive point row and a negative
 * point row. The tall screen qualifier gives the list room, so more of its rows are laid out and
 * can be found. Helpers from ConsultHosts find views by id and text, tap them, and read the latest
 * dialog.
 */
package app.analyzer

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RatingBar
import androidx.fragment.app.FragmentActivity
import app.consult.ConsultHosts
import app.consult.ConsultHosts.dialog
import app.consult.ConsultHosts.dialogTexts
import app.consult.ConsultHosts.dialogView
import app.consult.ConsultHosts.tap
import app.consult.ConsultHosts.texts
import app.consult.ConsultHosts.withText
import app.main.ViewIds
import cn.jzvd.Jzvd
import ir.braderio.teentaak.View.Activity.Vitrin.BookDetailActivity
import ir.braderio.teentaak.View.Fragment.Content.Market.BookDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A product's analysis sections (a book's, opened from its link): people, points, links, description, video. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h3000dp")
class AnalysisSectionsTest {

    @Test
    fun aBooksAnalysisShowsItsSectionsAndTheirDialogs() {
        ConsultHosts.host("analysis-sections").use { host ->
            host.launch()
            // The intent is marked browsable, as a link tapped in a browser would be, and its
            // query carries the book id 9 checked below.
            host.start(Intent(Intent.ACTION_VIEW, Uri.parse("https://develop.app.example/?Book=9")).addCategory(Intent.CATEGORY_BROWSABLE))
            host.settle()
            assertTrue(host.activity is BookDetailActivity)
            assertTrue(host.server.received.any { it.path == "book/show" && it.fields["id"] == "9" })
            // The book detail is a fragment inside the activity, so its view is found through the
            // activity's fragment manager rather than the host's shown screen.
            val details = (host.activity as FragmentActivity).supportFragmentManager.fragments
                .first { it is BookDetailFragment }.requireView()
            val rows = details.findViewById<androidx.recyclerview.widget.RecyclerView>(ViewIds.rc_book_analysis)
            // The adapter holds six rows, one for each section of this book's analysis.
            assertEquals(6, rows.adapter!!.itemCount)
            val shown = texts(rows)
            assertTrue(shown.toString(), shown.containsAll(listOf("People", "Rostam", "Good", "Brave", "Bad", "Proud",
                "Read more", "Review", "1405/03/03", "For parents", "Read it together", "Trailer")))
            // Exactly one video view may be visible among the rows, and the next check requires
            // that it is loaded with the trailer file.
            assertEquals(1, ConsultHosts.all(rows, ViewIds.video).count { it.isShown })
            assertTrue((ConsultHosts.all(rows, ViewIds.video).first { it.isShown } as Jzvd).jzDataSource.currentUrl.toString().endsWith("/t.mp4"))

            tap(host, withText(rows, ViewIds.ll_person, "Rostam"))
            assertTrue(dialogTexts().containsAll(listOf("Rostam", "A hero")))
            // Each dialog is dismissed before the next tap, so dialogTexts reads only the dialog
            // that tap opens.
            dialog()!!.dismiss()
            tap(host, ConsultHosts.all(rows, ViewIds.ll_positive_point).first { texts(it).contains("Brave") })
            assertTrue(dialogTexts().contains("Never gives up"))
            // The positive point dialog shows the point's rating on its own rating bar.
            assertEquals(4f, dialogView().findViewById<RatingBar>(ViewIds.rb_analysis_positive_point).rating)
            dialog()!!.dismiss()
            tap(host, ConsultHosts.all(rows, ViewIds.ll_negative_point).first { texts(it).contains("Proud") })
            assertTrue(dialogTexts().contains("Too sure of himself"))
            // The negative point dialog shows a separate rating bar, visible and holding the
            // point's value of 2.
            assertEquals(View.VISIBLE, dialogView().findViewById<View>(ViewIds.rb_analysis_negative_point).visibility)
            assertEquals(2f, dialogView().findViewById<RatingBar>(ViewIds.rb_analysis_negative_point).rating)
        }
    }
}
