/*
 * Opens the scores screen from the settings tab and checks its list, then the program source list
 * reached by tapping a row, and how a failed answer leaves the screen. The first test uses the
 * "account" data folder; the second uses the "settings" folder, where the scores request fails.
 */
package app.account

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.home.HomeHosts
import app.main.StringIds
import app.main.ViewIds
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Content.Scores.ProgramScoreFragment
import ir.braderio.teentaak.View.Fragment.Content.Scores.ScoreFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The settings tab's scores link: scores by program, then one program's sources. */
@RunWith(RobolectricTestRunner::class)
class ScoresTest {

    @Test
    fun scoresByProgramThenTheProgramsSources() {
        AccountHosts.host("account").use { host ->
            host.launch()
            host.click(ViewIds.tabSettings)
            host.click(ViewIds.ll_score)
            assertTrue(MainScreenTest.shown(host) is ScoreFragment)
            assertTrue(host.screen().contains("list rc_score: 2 items"))
            assertTrue(HomeHosts.texts(host.view(ViewIds.rc_score)).containsAll(listOf("Summer", "12", "Winter")))

            // tapRow first lays the list out at 1080 by 4000 pixels so its rows exist, then clicks
            // the score_item view inside row 0.
            AccountHosts.tapRow(host, ViewIds.rc_score, 0, ViewIds.score_item)
            assertTrue(MainScreenTest.shown(host) is ProgramScoreFragment)
            // Row 0 carries program 5, so exactly one points request must name it.
            assertEquals("5", host.server.received.single { it.path == "user/points-program" }.fields["program"])
            assertTrue(host.screen().contains("list rc_program_score: 2 items"))
            assertTrue(HomeHosts.texts(host.view(ViewIds.rc_program_score)).containsAll(listOf("Quiz", "Match", "10", "1402/05/01")))
        }
    }

    @Test
    fun scoresAnsweredWithAnErrorStopLoadingAndSaySo() {
        // "settings" has no lottery/all-program-points: the stand-in answers 404
        AccountHosts.host("settings").use { host ->
            host.launch()
            host.click(ViewIds.tabSettings)
            host.click(ViewIds.ll_score)
            assertTrue(MainScreenTest.shown(host) is ScoreFragment)
            // After the failure the loading view must be hidden and the swipe refresh stopped, so
            // the screen does not look stuck loading.
            assertNotEquals(View.VISIBLE, host.view<View>(ViewIds.pv_score_loading).visibility)
            assertFalse(host.view<SwipeRefreshLayout>(ViewIds.refresh_score).isRefreshing)
            // substringAfter with an empty default gives an empty string when no dialog section is
            // on screen. So this passes only if a dialog shows the server error text.
            assertTrue(host.screen().substringAfter("[dialog]", "").contains(host.app.getString(StringIds.server_error)))
        }
    }
}
