/*
 * Plays the offline quiz from start to finish against the "match" server folder. Opening the first
 * home tile fetches match 31's details and downloads its question file, and the start button
 * begins a five-question round. The test moves Robolectric's main-looper clock forward by hand, so
 * answer delays and per-question timeouts pass without real waiting. Both tests play the same
 * round shape: Q1 and Q3 are option questions, Q2 takes typed text, and Q4 and Q5 are left to time
 * out. The second test then reuses the saved file for a further round.
 */
package app.match

import android.media.MediaPlayer
import android.view.View
import android.widget.TextView
import app.main.AppConfig
import app.main.R
import app.prefs.MatchOfflinePrefs
import app.route.TileRouteTest
import app.start.AppHost
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Content.Match.OfflineMatchFragment
import ir.braderio.teentaak.View.Fragment.Content.Match.OfflineQuestionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/**
 * The offline quiz from its home tile: the match's details, its question file downloaded, a round
 * of questions (options coloured right/wrong, a typed answer, timed-out questions), the score, and
 * the answers posted.
 */
@RunWith(RobolectricTestRunner::class)
class OfflineQuizTest {

    /**
     * Reads a text view on the current screen by id, as a plain string.
     */
    private fun text(host: AppHost, id: Int) = host.view<TextView>(id).text.toString()

    /**
     * Returns the drawable resource id the view's background was created from, so option colours
     * are compared by resource rather than by pixels.
     */
    private fun background(view: View) = shadowOf(view.background).createdFromResId

    @Test
    fun roundIsPlayedScoredAndItsAnswersPosted() {
        MatchHosts.host("match").use { host ->
            host.launch()
            // Opening tile 0 of the home screen, the offline match, is what triggers the details
            // request and the file download checked below.
            TileRouteTest.tapTile(host, 0)
            assertTrue(MainScreenTest.shown(host) is OfflineMatchFragment)
            assertTrue(host.server.received.any { it.path == "match/detail" && it.fields["match"] == "31" })
            // The question file is named after the match id, 31, inside the books folder, and it
            // has content only once the download ends.
            val file = File(AppConfig.booksDir + "31.txt")
            MatchHosts.awaitFile(host, file)
            assertTrue(host.server.received.any { it.path == "files/quiz" })
            assertTrue(file.readText().contains("\"id\":31"))

            host.click(R.id.btn_offline_match_start)
            assertTrue(MainScreenTest.shown(host) is OfflineQuestionFragment)
            assertEquals("Q1", text(host, R.id.tvQuestion))
            assertEquals("20", text(host, R.id.tv_match_timer_max))
            // The rows are sorted by adapter position, so rows[0] is option A and rows[1] is
            // option B.
            var rows = MatchHosts.rows(host, R.id.rvOptions)
            assertEquals(listOf("A", "B"), rows.map { it.findViewById<TextView>(R.id.txt_option_title).text.toString() })
            assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.img_option).visibility)

            // The right option turns green and scores.
            rows[1].findViewById<View>(R.id.ll_option).performClick()
            // The colour shows only after the looper runs; these 100 ms plus the 900 below make up
            // the one second after which the next question appears.
            MatchHosts.later(100)
            assertEquals(R.drawable.bg_card_success, background(rows[1].findViewById(R.id.ll_option)))
            // The score label begins with the points so far, which is 10 for the right answer to
            // Q1.
            assertTrue(text(host, R.id.tv_online_match_score).startsWith("10 "))
            MatchHosts.later(900)

            // A text question: the typed answer takes the next question 2 s later.
            assertEquals("Q2", text(host, R.id.tvQuestion))
            assertEquals(View.VISIBLE, host.view<View>(R.id.et_text_answer).visibility)
            // Setting the text is enough for the app to check the answer; a matching answer is
            // drawn in the option_correct colour.
            host.view<TextView>(R.id.et_text_answer).text = "paris"
            assertEquals(host.app.getColor(R.color.option_correct), host.view<TextView>(R.id.et_text_answer).currentTextColor)
            MatchHosts.later(2000)

            // A wrong option turns red and the right one green; the options show a video and a voice.
            assertEquals("Q3", text(host, R.id.tvQuestion))
            rows = MatchHosts.rows(host, R.id.rvOptions)
            assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.video_option).visibility)
            assertEquals(View.VISIBLE, rows[1].findViewById<View>(R.id.voice_option).visibility)
            rows[1].findViewById<View>(R.id.ll_option).performClick()
            MatchHosts.later(100)
            assertEquals(R.drawable.bg_card_error, background(rows[1].findViewById(R.id.ll_option)))
            assertEquals(R.drawable.bg_card_success, background(rows[0].findViewById(R.id.ll_option)))
            MatchHosts.later(900)

            // Q4 and Q5 time out (1 s each), unanswered.
            assertEquals("Q4", text(host, R.id.tvQuestion))
            // Q4 and Q5 each expire after one second; 1500 ms leaves a margin past each timeout,
            // and settle lets the end-of-round work finish.
            MatchHosts.later(1500)
            assertEquals("Q5", text(host, R.id.tvQuestion))
            MatchHosts.later(1500)
            host.settle()

            assertEquals(View.VISIBLE, host.view<View>(R.id.rl_quize_result).visibility)
            // The 15 is Q1's 10 plus Q2's points; the wrong Q3 and the timed-out questions add
            // nothing.
            assertTrue(text(host, R.id.tv_result_score).endsWith(" 15"))
            val sent = host.server.received.single { it.path == "match/answer" }
            assertEquals("31", sent.fields["match"])
            // Only the three answered questions are posted, each as its question id and the chosen
            // answer id; the timed-out Q4 and Q5 leave no entry.
            assertEquals(
                "[{\"question_id\":\"1\",\"answer_id\":\"2\"},{\"question_id\":\"2\",\"answer_id\":\"5\"},{\"question_id\":\"3\",\"answer_id\":\"8\"}]",
                sent.body
            )
            // After the post the stored answers are emptied, one round is counted for the day, and
            // the next round would begin at question index 5, just past this round's five.
            assertEquals("[]", MatchOfflinePrefs.getMatchOfflineAnswer(host.app))
            assertEquals(1, MatchOfflinePrefs.getMatchOfflineCountDayAnswer(host.app))
            assertEquals(5, MatchOfflinePrefs.getMatchOfflineStartPosition(host.app))

            // The file holds no further round: the quiz says so and closes.
            host.click(R.id.mb_challenge_start)
            // The file holds only five questions, so a new round from index 5 finds none; the
            // last_question_answer toast shows and the quiz returns to the match page.
            assertEquals(host.app.getString(R.string.last_question_answer), ShadowToast.getTextOfLatestToast())
            assertTrue(MainScreenTest.shown(host) is OfflineMatchFragment)
        }
    }

    @Test
    fun aVoiceOptionPlaysATypedAnswerScoresOnceAndANewRoundStartsAtNoScore() {
        // Robolectric's create listener captures the MediaPlayer the app builds, so its state can
        // be checked after the voice option is tapped.
        var player: MediaPlayer? = null
        ShadowMediaPlayer.setCreateListener { created, _ -> player = created }
        MatchHosts.host("match").use { host ->
            val voice = "http://localhost:${java.net.URI(host.server.baseUrl).port}/files/d.mp3"
            // Registers the voice file's URL, built on the local server's port, with a 1000 ms
            // duration so the shadow player can prepare and start it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), ShadowMediaPlayer.MediaInfo(1000, 0))
            host.launch()
            TileRouteTest.tapTile(host, 0)
            val file = File(AppConfig.booksDir + "31.txt")
            MatchHosts.awaitFile(host, file)
            host.click(R.id.btn_offline_match_start)
            MatchHosts.rows(host, R.id.rvOptions)[1].findViewById<View>(R.id.ll_option).performClick()
            MatchHosts.later(1000)
            // The right answer typed, then one more (trimmed away) keystroke: one next question.
            host.view<TextView>(R.id.et_text_answer).text = "paris"
            // The trailing space is trimmed before the answer is compared, so this second change
            // matches again; the test checks that the quiz still moves on by only one question,
            // landing on Q3 and not Q4.
            host.view<TextView>(R.id.et_text_answer).text = "paris "
            MatchHosts.later(2000)
            assertEquals("Q3", text(host, R.id.tvQuestion))
            val rows = MatchHosts.rows(host, R.id.rvOptions)
            rows[1].findViewById<View>(R.id.voice_option).performClick()
            MatchHosts.later(100)
            // Tapping the voice option alone starts playback; the option itself is answered
            // separately below.
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).state)
            rows[0].findViewById<View>(R.id.ll_option).performClick()
            // 4000 ms covers the one-second wait after Q3 plus the timeouts of Q4 and Q5.
            MatchHosts.later(4000)
            host.settle()
            // With Q3 answered right as well, the round totals 20 instead of the first test's 15.
            assertTrue(text(host, R.id.tv_result_score).endsWith(" 20"))

            // The file's next five questions, left to time out: the new round scores nothing.
            val quiz = com.google.gson.JsonParser.parseString(file.readText()).asJsonObject
            // Doubling the questions array gives the file ten questions, so the saved start
            // position 5 now has a full round after it.
            quiz.getAsJsonArray("questions").addAll(quiz.getAsJsonArray("questions").deepCopy())
            file.writeText(quiz.toString())
            host.click(R.id.mb_challenge_start)
            // 65 seconds is far more than five timeouts need; the new round's score starts again
            // from zero and does not carry over the 20.
            MatchHosts.later(65_000)
            host.settle()
            assertTrue(text(host, R.id.tv_result_score).endsWith(" 0"))
        }
    }
}
