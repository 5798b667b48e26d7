/*
 * Drives the online quiz opened from home tile 1, where the activity connects to the match
 * server's socket and reacts to the messages each server folder scripts. Messages arrive on other
 * threads, so each step polls with until instead of settling once. The four cases are a normal
 * question answered and then left, a lost match, a match that has not started, and a dropped
 * connection that is retried.
 */
package app.match

import android.view.View
import android.widget.TextView
import app.main.R
import app.route.TileRouteTest
import app.start.AppHost
import ir.braderio.teentaak.View.Activity.Match.OnlineMatchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The online quiz from its home tile, over the match server's WebSocket (the stand-in plays its
 * part from the folder's match/socket/WEBSOCKET.json, the address from the server's settings).
 */
@RunWith(RobolectricTestRunner::class)
class OnlineQuizTest {

    private fun text(host: AppHost, id: Int) = host.view<TextView>(id).text.toString()

    /** Settles until [done] (the socket's messages come from OkHttp's threads). */
    private fun until(host: AppHost, done: () -> Boolean) {
        // Gives up after 40 settle passes; the final assert then fails with "timed out", so a
        // later check never runs against stale views.
        repeat(40) { if (done()) return; host.settle() }
        assertTrue("timed out", done())
    }

    /**
     * Opens the given server folder from home tile 1 by default and checks that the online match
     * activity is the one now in front.
     */
    private fun open(case: String, tile: Int = 1): AppHost {
        val host = MatchHosts.host(case)
        host.launch()
        TileRouteTest.tapTile(host, tile)
        assertTrue(host.activity is OnlineMatchActivity)
        return host
    }

    @Test
    fun questionIsAnsweredItsSharesShownAndTheMatchLeft() {
        open("match").use { host ->
            val upgrade = host.server.received.single { it.path == "match/socket" }
            assertEquals("7", upgrade.fields["user_id"])
            assertTrue(upgrade.fields.containsKey("version_code"))
            until(host) { text(host, R.id.tv_match_quize) == "Capital of France?" }
            assertEquals("Waiting for players", text(host, R.id.tv_loading_desc))
            assertEquals(listOf("Rome", "Paris", "Oslo"), listOf(R.id.tv_match_option1, R.id.tv_match_option2, R.id.tv_match_option3).map { text(host, it) })
            // The total-players label begins with the count 4.
            assertTrue(text(host, R.id.tv_match_totaluser).startsWith("4"))

            host.click(R.id.rl_option2)
            until(host) { host.view<View>(R.id.rl_end_match).visibility == View.VISIBLE }
            // Using single also checks that the answer is the only socket message sent so far.
            val answer = host.server.received.single { it.method == "WS" }
            assertEquals("answer", answer.fields["type"])
            assertEquals("2", answer.fields["answer"])
            // After the answer, the share panel shows how many players chose each option: two for
            // option 2 and one for option 1.
            assertEquals(" 2 نفر ", text(host, R.id.tv_count_2))
            assertEquals(" 1 نفر ", text(host, R.id.tv_count_1))
            assertEquals(View.VISIBLE, host.view<View>(R.id.tv_time_out).visibility)
            assertEquals(host.app.getString(R.string.answer_sent), text(host, R.id.tv_time_out))

            host.click(R.id.iv_exit_match)
            // Leaving sends a second socket message, of type disconnect, and the activity then
            // finishes.
            until(host) { host.server.received.count { it.method == "WS" } == 2 }
            assertEquals("disconnect", host.server.received.last { it.method == "WS" }.fields["type"])
            assertTrue(host.activity!!.isFinishing)
        }
    }

    @Test
    fun lostMatchShowsTheLosePanelAndTheRejectDialogCloses() {
        open("match-online-lost").use { host ->
            until(host) { host.view<View>(R.id.rl_winner_match).visibility == View.VISIBLE }
            // The winner panel is shown while its you-won part stays invisible, which is how a
            // lost match is displayed here.
            assertEquals(View.INVISIBLE, host.view<View>(R.id.rl_you_winner_match).visibility)
            assertTrue(text(host, R.id.tv_lose_txt).isNotEmpty())
            until(host) { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(host.screen().contains(host.app.getString(R.string.lose_msg)))
            // The library dialog's negative button closes the match screen.
            dialog.findViewById<View>(ir.norsabex.lib.R.id.lib_dialog_negative).performClick()
            assertTrue(host.activity!!.isFinishing)
        }
    }

    @Test
    fun matchNotStartedShowsItsDialog() {
        open("match-online-missing").use { host ->
            until(host) { ShadowDialog.getLatestDialog()?.isShowing == true }
            assertTrue(host.screen().contains(host.app.getString(R.string.match_not_start)))
            ShadowDialog.getLatestDialog().findViewById<View>(ir.norsabex.lib.R.id.lib_dialog_negative).performClick()
            assertTrue(host.activity!!.isFinishing)
        }
    }

    @Test
    fun droppedConnectionOffersRetryThenCancel() {
        open("match-online-drop").use { host ->
            until(host) { ShadowDialog.getLatestDialog()?.isShowing == true }
            assertTrue(host.screen().contains(host.app.getString(R.string.try_again)))
            val first = ShadowDialog.getLatestDialog()
            first.findViewById<View>(ir.norsabex.lib.R.id.lib_dialog_positive).performClick()
            // Retrying opens the socket a second time; the check also waits for a new dialog
            // object, so the old dialog still showing cannot pass it.
            until(host) { host.server.received.count { it.path == "match/socket" } == 2 && ShadowDialog.getLatestDialog() !== first }
            until(host) { ShadowDialog.getLatestDialog().isShowing }
            // Cancelling the dialog from the second failure finishes the activity.
            ShadowDialog.getLatestDialog().findViewById<View>(ir.norsabex.lib.R.id.lib_dialog_negative).performClick()
            assertTrue(host.activity!!.isFinishing)
        }
    }
}
