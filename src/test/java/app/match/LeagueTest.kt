/*
 * Walks the match route's league screens and competition board against the "match" server data,
 * checking both what is drawn and which requests reached the server. Navigation taps a main tile
 * by index and then clicks rows or buttons. host.settle() lets the next screen load before
 * MainScreenTest.shown reads it. The league tabs sit in a ViewPager, so their pages are found
 * among the league fragment's child fragments by simple class name and read through their views.
 */
package app.match

import android.view.View
import androidx.viewpager.widget.ViewPager
import app.main.R
import app.route.TileRouteTest
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Content.Match.LeagueBannerFragment
import ir.braderio.teentaak.View.Fragment.Content.Match.LeagueCategoryFragment
import ir.braderio.teentaak.View.Fragment.Content.Match.LeagueInfoFragment
import ir.braderio.teentaak.View.Fragment.Content.Match.LeagueMembersFragment
import ir.braderio.teentaak.View.Fragment.Content.Match.LeagueUserFragment
import ir.braderio.teentaak.View.Fragment.Content.Match.LeagueViewFragment
import ir.braderio.teentaak.View.Fragment.Content.Match.MatchDetailFragment
import ir.braderio.teentaak.View.Fragment.Content.competition.CompetitionFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Leagues from the match route (list, detail, the league's tabs) and the competition board. */
@RunWith(RobolectricTestRunner::class)
class LeagueTest {

    @Test
    fun leagueListOpensItsDetailAndTheLeagueTabs() {
        MatchHosts.host("match").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 2)
            assertTrue(MainScreenTest.shown(host) is LeagueCategoryFragment)
            // The list request is sent with an empty league field; opening the first row later
            // sends that row's id, 9.
            assertTrue(host.server.received.any { it.path == "match/leagues" && it.fields["league"] == "" })
            val rows = MatchHosts.rows(host, R.id.rc_league_category)
            // Rows are checked in the server's order: the name first, then the date range as one
            // text.
            assertEquals(listOf("Spring League", "1402/01/01 - 1402/03/01"), MatchHosts.texts(rows[0]))
            assertEquals(2, rows.size)

            rows[0].findViewById<View>(R.id.ll_league).performClick()
            // Lets the detail request and fragment change finish before the shown screen is read.
            host.settle()
            val detail = MainScreenTest.shown(host)!!
            assertTrue(detail is MatchDetailFragment)
            assertTrue(host.server.received.any { it.path == "match/leagues" && it.fields["league"] == "9" })
            assertTrue(MatchHosts.texts(detail.requireView()).containsAll(listOf("Spring League", "Ten weeks of quizzes")))

            host.click(R.id.btn_match_detail_table)
            val league = MainScreenTest.shown(host)!!
            assertTrue(league is LeagueViewFragment)
            assertEquals(4, league.requireView().findViewById<ViewPager>(R.id.vp_league_view_Item).adapter!!.count)
            // Keys the pages by simple class name, so getValue throws and fails the test if a
            // tab's fragment hasn't been created.
            val pages = league.childFragmentManager.fragments.associateBy { it.javaClass.simpleName }
            val info = pages.getValue("LeagueInfoFragment").requireView()
            assertEquals(3, info.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rc_league_user).adapter!!.itemCount)
            val users = pages.getValue("LeagueUserFragment").requireView()
            assertTrue(MatchHosts.texts(users).containsAll(listOf("Mina", "Qom", "33")))
            val members = pages.getValue("LeagueMembersFragment").requireView()
            // The members tab got no rows, so its empty panel is visible.
            assertEquals(View.VISIBLE, members.findViewById<View>(R.id.empty_league_data).visibility)
            val banner = pages.getValue("LeagueBannerFragment").requireView()
            assertTrue(MatchHosts.texts(banner).containsAll(listOf("1402/01/01", "1402/03/01")))
        }
    }

    @Test
    fun competitionListsTheRankedPlayers() {
        MatchHosts.host("match").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 4)
            assertTrue(MainScreenTest.shown(host) is CompetitionFragment)
            assertTrue(host.server.received.any { it.path == "competitions/scoreboard-program" })
            val rows = MatchHosts.rows(host, R.id.rc_more_player)
            // Ranks are shown two digits wide, so rank 1 reads "01".
            assertTrue(MatchHosts.texts(rows[0]).containsAll(listOf("01", "Sara", "120")))
            assertTrue(MatchHosts.texts(rows[1]).containsAll(listOf("02", "Ali", "100")))
            // The empty panel stays hidden because the board has rows.
            assertEquals(View.GONE, host.view<View>(R.id.empty_competition_data).visibility)
        }
    }
}
