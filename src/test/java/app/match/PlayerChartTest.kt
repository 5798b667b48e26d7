/*
 * Opens two ranking charts, from home tiles 5 and 6 of the "match" server folder, and checks their
 * rows. In the winners chart each row shows rank, name, date and prize; in the other chart each
 * row shows rank, name and score.
 */
package app.match

import app.main.R
import app.route.TileRouteTest
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Content.playerchart.PlayerChartFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The ranking chart a profile tile carries: winners (chart type 5) with date and prize, or players. */
@RunWith(RobolectricTestRunner::class)
class PlayerChartTest {

    @Test
    fun winnersChartListsDatesAndPrizesAndOtherChartsThePlayers() {
        MatchHosts.host("match").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 5)
            assertTrue(MainScreenTest.shown(host) is PlayerChartFragment)
            assertEquals("Winners", MainScreenTest.title(host))
            var rows = MatchHosts.rows(host, R.id.rc_more_player)
            assertEquals(2, rows.size)
            // Ranks are shown as two digits, so the first row reads 01.
            assertEquals(listOf("01", "Sara", "1402/05/01", "Book"), listOf(R.id.tv_more_player_row, R.id.tv_more_player_name, R.id.tv_more_player_date, R.id.tv_more_player_prize).map { rows[0].findViewById<android.widget.TextView>(it).text.toString() })
            // The second row is checked by its visible texts, in any order.
            assertTrue(MatchHosts.texts(rows[1]).containsAll(listOf("02", "Ali", "Pen")))

            // Going back home before tapping tile 6 opens the second chart fresh; its single row
            // has a score field in place of date and prize.
            host.back()
            TileRouteTest.tapTile(host, 6)
            rows = MatchHosts.rows(host, R.id.rc_more_player)
            assertEquals(1, rows.size)
            assertEquals(listOf("01", "Reza", "90"), listOf(R.id.tv_more_player_row, R.id.tv_more_player_name, R.id.tv_more_player_score).map { rows[0].findViewById<android.widget.TextView>(it).text.toString() })
        }
    }
}
