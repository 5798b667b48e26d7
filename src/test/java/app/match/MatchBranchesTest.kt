/*
 * Checks the match screens' refusals and limits against the match-errors and match-offline-refused
 * data. Results are read from the rendered screen text, dialogs, toasts, received requests and
 * MatchOfflinePrefs. In the offline quiz test the daily count and the saved day are written to
 * prefs before each start click, and the checks that follow depend on those values. Dialogs are
 * dismissed before the next step.
 */
package app.match

import app.main.R
import app.prefs.MatchOfflinePrefs
import app.route.TileRouteTest
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Content.Match.LeagueCategoryFragment
import ir.braderio.teentaak.View.Fragment.Content.Match.OfflineMatchFragment
import ir.braderio.teentaak.View.Fragment.Content.competition.CompetitionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar

/** The match screens' error paths and limits (server/match-errors). */
@RunWith(RobolectricTestRunner::class)
class MatchBranchesTest {

    @Test
    fun offlineQuizRefusedByTheServerOverItsDailyLimitOrWithoutItsFile() {
        MatchHosts.host("match-errors").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 0)
            assertTrue(host.screen().contains("Match closed"))
            // Because the match was refused, no quiz file was requested.
            assertTrue(host.server.received.none { it.path == "files/quiz" })
            ShadowDialog.getLatestDialog().dismiss()

            // Today's rounds used up (30 s / 5 = 6 a day): the start button only says so.
            MatchOfflinePrefs.setMatchOfflineCountDayAnswer(6, host.app)
            // Saves today's date as dd-MMM-yyyy; together with a count of 6, the start click finds
            // today's rounds used up.
            MatchOfflinePrefs.setCurrentTimeMillis(SimpleDateFormat("dd-MMM-yyyy").format(Calendar.getInstance().time), host.app)
            host.click(R.id.btn_offline_match_start)
            assertTrue(MainScreenTest.shown(host) is OfflineMatchFragment)
            assertTrue(host.screen().contains(host.app.getString(R.string.offline_match_today)))
            ShadowDialog.getLatestDialog().dismiss()

            // A new day resets the count; with no question file the quiz closes again.
            MatchOfflinePrefs.setCurrentTimeMillis("01-Jan-2000", host.app)
            // 01-Jan-2000 is never today, so this click resets the count to 0 before the quiz is
            // tried.
            host.click(R.id.btn_offline_match_start)
            assertEquals(0, MatchOfflinePrefs.getMatchOfflineCountDayAnswer(host.app))
            assertTrue(MainScreenTest.shown(host) is OfflineMatchFragment)
            assertEquals(host.app.getString(R.string.not_file_resource_question), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun emptyLeagueListAndRefusedBoard() {
        MatchHosts.host("match-errors").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 2)
            assertTrue(MainScreenTest.shown(host) is LeagueCategoryFragment)
            // host.screen() lists each list's item count, so this line shows that the league list
            // drew zero rows.
            assertTrue(host.screen().contains("list rc_league_category: 0 items"))
            assertTrue(MainScreenTest.visible(host, R.id.empty_league_data))
            // Returns to the main tiles before the board's tile is tapped.
            host.back()
            TileRouteTest.tapTile(host, 4)
            assertTrue(MainScreenTest.shown(host) is CompetitionFragment)
            assertTrue(host.screen().contains("Board closed"))
        }
    }

    @Test
    fun answersThePostFailsToDeliverStayQueued() {
        MatchHosts.host("match-offline-refused").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 0)
            // Waits until the question file 31.txt exists in the books folder, since the quiz
            // needs it to start.
            MatchHosts.awaitFile(host, java.io.File(app.main.AppConfig.booksDir + "31.txt"))
            host.click(R.id.btn_offline_match_start)
            // Picks the option at index 1 of the first question.
            MatchHosts.rows(host, R.id.rvOptions)[1].findViewById<android.view.View>(R.id.ll_option).performClick()
            MatchHosts.later(1000)
            // The later calls total 7000 ms (1000 plus four of 1500), and settle then runs what
            // those calls queued.
            repeat(4) { MatchHosts.later(1500) }
            host.settle()
            assertTrue(host.server.received.any { it.path == "match/answer" })
            // The text question left empty counts as its wrong answer (option 6).
            assertEquals("[{\"question_id\":\"1\",\"answer_id\":\"2\"},{\"question_id\":\"2\",\"answer_id\":\"6\"}]", MatchOfflinePrefs.getMatchOfflineAnswer(host.app))
            // The post reached the server but was refused. Both answers stay queued in prefs as
            // JSON, and the day's count rises to 1.
            assertEquals(1, MatchOfflinePrefs.getMatchOfflineCountDayAnswer(host.app))
        }
    }
}
