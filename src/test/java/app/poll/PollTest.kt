/*
 * Robolectric tests drive polls opened from home tiles, using the "poll" and "poll-refused" server
 * cases built by MatchHosts.host. The helpers find the current question as the child fragment in
 * PollFragment's flPollContainer and lay it out at a fixed size so that its texts and answer rows
 * can be read. open launches the host, taps a tile, checks for the poll list and presses start.
 * The tests then step with next and previous and check the single polls/answer request, whose body
 * is a JSON array of question_id and answer_id lists.
 */
package app.poll

import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.main.R
import app.match.MatchHosts
import app.route.TileRouteTest
import app.start.AppHost
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Content.poll.PollFinishFragment
import ir.braderio.teentaak.View.Fragment.Content.poll.PollInfoFragment
import ir.braderio.teentaak.View.Fragment.Content.poll.PollListFragment
import ir.braderio.teentaak.View.Fragment.Content.poll.fragment.PollFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Polls from their home tile: the poll, its questions one by one, the answers sent, the finish page. */
@RunWith(RobolectricTestRunner::class)
class PollTest {

    /** The question fragment the poll shows. */
    private fun question(host: AppHost): Fragment =
        (MainScreenTest.shown(host) as PollFragment).childFragmentManager.findFragmentById(R.id.flPollContainer)!!

    /**
     * Returns every text in the current question's view tree once it has been laid out.
     */
    private fun questionTexts(host: AppHost): List<String> {
        val root = question(host).requireView()
        // The view is measured at exactly 1080 by 4000 and then laid out, so every child has
        // bounds before its text is read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 4000)
        return MatchHosts.texts(root)
    }

    private fun shows(host: AppHost, vararg texts: String) {
        val shown = questionTexts(host)
        // containsAll tolerates extra texts and any order; the full list is the failure message.
        assertTrue(shown.toString(), shown.containsAll(texts.toList()))
    }

    /** The answer rows of the shown question's list [id], laid out. */
    private fun answers(host: AppHost, id: Int): List<View> {
        val list = question(host).requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(id)
        // A RecyclerView creates its row views only during layout, so without this pass the
        // answers list would be empty.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // childCount covers only the rows that were laid out; sorting by adapter position makes
        // index 0 the first answer whatever the child order is.
        return (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { list.getChildAdapterPosition(it) }
    }

    /**
     * open launches the host itself, so tests that call it do not launch again.
     */
    private fun open(host: AppHost, tile: Int) {
        host.launch()
        TileRouteTest.tapTile(host, tile)
        assertTrue(MainScreenTest.shown(host) is PollListFragment)
        host.click(R.id.btnPollStart)
    }

    @Test
    fun pollIsAnsweredSentAndItsFinishPageLinksHome() {
        MatchHosts.host("poll").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 0)
            assertTrue(MainScreenTest.shown(host) is PollListFragment)
            assertTrue(host.server.received.any { it.path == "polls/list" && it.fields["category"] == "2" })
            assertTrue(host.screen().contains("Reading poll"))
            host.click(R.id.btnPollStart)
            assertTrue(MainScreenTest.shown(host) is PollFragment)

            // A required question: next without an answer keeps it and shows the warning.
            shows(host, "1 - Do you read?", "Pick one", "Yes", "No")
            host.click(R.id.btnPollNext)
            // A visible tvPollAnswerForce means the required question blocked the next step.
            assertEquals(View.VISIBLE, host.view<View>(R.id.tvPollAnswerForce).visibility)
            // Picking an answer shows the participation shares (1+1 of 5, 3 of 5).
            answers(host, R.id.rv_poll_answers)[0].performClick()
            val shares = answers(host, R.id.rv_poll_answers).map { it.findViewById<android.widget.TextView>(R.id.tvAnswerReport).text.toString() }
            // Worked example: the pick makes 1+1 of 5 votes, which is 2/5 = 40.00, and 3 of 5 is
            // 60.00, both shown to two decimals.
            assertEquals(listOf("% 40.00", "% 60.00"), shares)
            host.click(R.id.btnPollNext)

            // A text answer.
            shows(host, "2 - Your favourite book?")
            question(host).requireView().findViewById<EditText>(R.id.et_poll).setText("Rumi")
            host.click(R.id.btnPollNext)

            // A list of several answers (two at most): a third tap moves the last choice.
            val rows = answers(host, R.id.Ie)
            assertTrue(MatchHosts.texts(rows[2]).contains("Green"))
            // At most two answers are allowed here, so after three taps the body below holds
            // ["21","23"]: the third pick replaced the second.
            rows[0].performClick(); rows[1].performClick(); rows[2].performClick()
            host.click(R.id.btnPollNext)

            // single requires exactly one answer request, which is sent by next on the last
            // question.
            val sent = host.server.received.single { it.path == "polls/answer" }
            assertEquals("3", sent.fields["id"])
            // The text answer travels as an answer_id string ("Rumi") alongside the answer ids.
            assertEquals(
                "[{\"question_id\":\"301\",\"answer_id\":[\"11\"]},{\"question_id\":\"302\",\"answer_id\":[\"Rumi\"]},{\"question_id\":\"303\",\"answer_id\":[\"21\",\"23\"]}]",
                sent.body
            )
            assertTrue(MainScreenTest.shown(host) is PollFinishFragment)
            assertTrue(host.screen().contains("Thanks for voting"))
            host.click(R.id.btnPollFinish)
            // The finish button leads home through a request for page 823.
            assertTrue(host.server.received.any { it.path == "app/pages" && it.fields["id"] == "823" })
        }
    }

    @Test
    fun groupPollShowsItsGroupPageAndGoesBackAndForth() {
        MatchHosts.host("poll").use { host ->
            open(host, 1)
            // A group poll first shows PollInfoFragment, the group's page, before its questions.
            assertTrue(question(host) is PollInfoFragment)
            shows(host, "Group A", "About you")
            host.click(R.id.btnPollNext)
            // Group questions are numbered with the group first and the question second.
            shows(host, "Group A", "1 - 1 - Age group?", "Young")
            host.click(R.id.btnPollNext)
            shows(host, "2 - 1 - Hobby?")
            host.click(R.id.btnPollPrevious)
            shows(host, "1 - 1 - Age group?")
            // Moving next and back sends nothing; answers go only after the last question.
            assertTrue(host.server.received.none { it.path == "polls/answer" })

            // The last (required) answer sends the poll; the server refusing it shows an error.
            host.click(R.id.btnPollNext)
            question(host).requireView().findViewById<EditText>(R.id.et_poll).setText("Chess")
            host.click(R.id.btnPollNext)
            assertTrue(host.server.received.any { it.path == "polls/answer" && it.fields["id"] == "4" && it.body.contains("Chess") })
            // On refusal the requestError text is shown and PollFragment stays on screen.
            assertTrue(host.screen().contains(host.app.getString(R.string.requestError)))
            assertTrue(MainScreenTest.shown(host) is PollFragment)
        }
    }

    @Test
    fun previousOnAGroupPageAfterATextQuestionGoesBackToIt() {
        MatchHosts.host("poll").use { host ->
            open(host, 5)
            // Two next taps reach the text question, as the previous check at the end confirms
            // with "2 - 1 - Town?".
            repeat(2) { host.click(R.id.btnPollNext) }
            question(host).requireView().findViewById<EditText>(R.id.et_poll).setText("Rome")
            host.click(R.id.btnPollNext)
            shows(host, "Group B", "Home")
            host.click(R.id.btnPollPrevious)
            // Going back from the group page restores the typed text "Rome".
            shows(host, "2 - 1 - Town?", "Rome")
        }
    }

    @Test
    fun expiredPollShowsItsMessageAndAMissingPollAnError() {
        MatchHosts.host("poll").use { host ->
            open(host, 2)
            assertTrue(MainScreenTest.shown(host) is PollListFragment)
            assertTrue(host.screen().contains("This poll has ended"))
            // The expired-poll message comes with a dialog, which is dismissed before going back.
            ShadowDialog.getLatestDialog().dismiss()
            host.back()
            TileRouteTest.tapTile(host, 3)
            assertTrue(host.screen().contains(host.app.getString(R.string.error_incorrect_poll)))
        }
    }

    @Test
    fun eachQuestionTypeGivesItsAnswer() {
        MatchHosts.host("poll").use { host ->
            open(host, 4)
            // A number stepped up twice.
            shows(host, "1 - How many books?")
            // Two taps on e3 give the answer "2" that is checked for question 601 below.
            repeat(2) { question(host).requireView().findViewById<View>(R.id.e3).performClick() }
            host.click(R.id.btnPollNext)
            // A scale from 1 to 5: the third tick is 3.
            shows(host, "2 - How much?", "Little", "Lots")
            // Progress 2 is the third tick, which is sent as "3" for question 602.
            question(host).requireView().findViewById<android.widget.SeekBar>(R.id.Se).progress = 2
            host.click(R.id.btnPollNext)
            // A dropdown picked twice keeps the last pick.
            shows(host, "3 - Drink?")
            val spinner = question(host).requireView().findViewById<com.jaredrummler.materialspinner.MaterialSpinner>(R.id.spinner_poll_answers)
            // Positions 0 and then 1 are clicked; question 603 is checked below only for holding a
            // single id, so the second pick replaced the first.
            spinner.listView.performItemClick(null, 0, 0)
            spinner.listView.performItemClick(null, 1, 1)
            host.click(R.id.btnPollNext)
            // A list where every answer is taken.
            shows(host, "4 - All of them")
            // Every row is tapped, giving ["71","72"] for question 604.
            answers(host, R.id.rc_poll_answers).forEach { it.performClick() }
            host.click(R.id.btnPollNext)
            // Shares shown on the first pick, and the pick can't change.
            answers(host, R.id.rc_poll_answers)[0].performClick()
            answers(host, R.id.rc_poll_answers)[1].performClick()
            // Worked example: shares of 2 of 3 and 1 of 3 are shown as 66.67 and 33.33; the second
            // tap is ignored, so 605 sends ["81"].
            shows(host, "5 - Trend?", "% 66.67", "% 33.33")
            host.click(R.id.btnPollNext)

            val sent = host.server.received.single { it.path == "polls/answer" }
            assertEquals("6", sent.fields["id"])
            val byQuestion = com.google.gson.JsonParser.parseString(sent.body).asJsonArray
                .associate { it.asJsonObject["question_id"].asString to it.asJsonObject["answer_id"].toString() }
            // Question 603 is removed from the map because only its count is fixed by the next
            // check.
            assertEquals(mapOf("601" to "[\"2\"]", "602" to "[\"3\"]", "604" to "[\"71\",\"72\"]", "605" to "[\"81\"]"), byQuestion - "603")
            assertEquals(1, com.google.gson.JsonParser.parseString(byQuestion.getValue("603")).asJsonArray.size())
            assertTrue(MainScreenTest.shown(host) is PollFinishFragment)
        }
    }

    @Test
    fun failedPollListShowsAnError() {
        MatchHosts.host("poll-refused").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 0)
            assertTrue(MainScreenTest.shown(host) is PollListFragment)
            assertTrue(host.screen().contains(host.app.getString(R.string.requestError)))
            // The loading overlay is gone once the failed request has been handled.
            assertEquals(View.GONE, host.view<View>(R.id.rlRootLoading).visibility)
        }
    }
}
