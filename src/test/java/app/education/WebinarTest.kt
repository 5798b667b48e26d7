/*
 * Opens webinar tiles from the "edu-webinar" home with TileRouteTest.tapTile and checks the detail
 * page's status button. Its label says what a tap will do: register, buy, join or a full webinar.
 * A tap sends a request, and the answer changes the label, opens a link outside the app, or shows
 * a dialog with the refusal. Each tile is opened, checked and then left with back, so the next
 * tapTile starts from the home screen again.
 */
package app.education

import android.content.Intent
import android.widget.Button
import app.main.StringIds
import app.main.ViewIds
import app.route.TileRouteTest
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Content.list.WebinarDetailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A webinar tile's page: its details and capacity, then register, buy or join. */
@RunWith(RobolectricTestRunner::class)
class WebinarTest {

    /**
     * The button is looked up anew on each call, so a check reads the button on the page shown at
     * that moment.
     */
    private fun status(host: app.start.AppHost) = host.view<Button>(ViewIds.btn_web_status)

    @Test
    fun freeWebinarRegistersThenJoinsThroughTheReturnedLink() {
        EduHosts.host("edu-webinar").use { host ->
            host.launch()
            // Tile 0 is a free webinar.
            TileRouteTest.tapTile(host, 0)
            assertTrue(MainScreenTest.shown(host) is WebinarDetailFragment)
            val person = host.app.getString(StringIds.person)
            val texts = EduHosts.texts(host)
            // The two counts end in the person word: "20" and "5", each followed by a space and
            // that word.
            for (text in listOf("Stars", "20 $person", "5 $person", "Sara"))
                assertTrue("$text in $texts", texts.contains(text))
            assertEquals(host.app.getString(StringIds.register), status(host).text.toString())

            // Registering for the free webinar still goes through wallet/reduce, with the webinar
            // id 8.
            status(host).performClick()
            EduHosts.settle(host)
            assertEquals("8", host.server.received.single { it.path == "wallet/reduce" }.fields["webinar"])
            // On failure the message lists the dialog's texts and every request path, to show why
            // the label did not change.
            assertEquals(EduHosts.dialogTexts().toString() + host.server.received.map { it.path }, host.app.getString(StringIds.join), status(host).text.toString())

            // started() clicks, then idles the main looper for up to 400 rounds of 25 ms until an
            // activity is started.
            val link = EduHosts.started(host) { status(host).performClick() }
            assertEquals(Intent.ACTION_VIEW, link.action)
            // The link comes from the join answer for webinar 8.
            assertEquals("https://meet.example/room8", link.dataString)
            assertTrue(host.server.received.any { it.path == "webinar/join" && it.fields["webinar_id"] == "8" })
        }
    }

    @Test
    fun paidWebinarIsBoughtFromTheWalletOrWithLowBalanceOpensTheWebinarDialog() {
        EduHosts.host("edu-webinar").use { host ->
            host.launch()
            // A price within the balance: the wallet pays and the webinar can be joined.
            TileRouteTest.tapTile(host, 5)
            // Tile 5 costs 500, which the wallet balance covers.
            assertEquals(host.app.getString(StringIds.buy), status(host).text.toString())
            assertTrue(EduHosts.texts(host).contains("500 " + host.app.getString(StringIds.currency)))
            status(host).performClick()
            EduHosts.settle(host)
            assertEquals("13", host.server.received.single { it.path == "wallet/reduce" }.fields["webinar"])
            assertEquals(host.app.getString(StringIds.join), status(host).text.toString())
            host.back()

            // Tile 2's price is above the balance.
            TileRouteTest.tapTile(host, 2)
            assertEquals(host.app.getString(StringIds.buy), status(host).text.toString())
            status(host).performClick()
            EduHosts.settle(host)
            // The balance is fetched before the dialog opens.
            assertTrue(host.server.received.any { it.path == "user/wallet-balance" })
            assertTrue(EduHosts.dialogTexts().contains(host.app.getString(StringIds.wallet_no_balance)))
            // The dialog's go-on button asks wallet/generate to create a payment for webinar 10;
            // the test waits until that request arrives.
            assertEquals("10", EduHosts.dialogNegativeUntil(host, "wallet/generate").fields["webinar"])
            // Only tile 5's purchase reduced the wallet; the low-balance one did not.
            assertEquals(1, host.server.received.count { it.path == "wallet/reduce" })
        }
    }

    @Test
    fun refusalsAreShown() {
        EduHosts.host("edu-webinar").use { host ->
            host.launch()
            // A member's webinar that has not started yet.
            TileRouteTest.tapTile(host, 1)
            // The label says join, and only the tap learns that the webinar has not started.
            assertEquals(host.app.getString(StringIds.join), status(host).text.toString())
            status(host).performClick()
            EduHosts.settle(host)
            assertTrue(EduHosts.dialogTexts().contains(host.app.getString(StringIds.webinar_not_started)))
            // Dismissing the dialog stops dialog() from finding this one when the next tile is
            // checked.
            EduHosts.dialog()!!.dismiss()
            host.back()

            // The other codes the server may answer a join with.
            for ((tile, text) in listOf(6 to StringIds.webinar_not_registered, 7 to StringIds.webinar_unavailable, 8 to StringIds.unable_to_join)) {
                TileRouteTest.tapTile(host, tile)
                status(host).performClick()
                EduHosts.settle(host)
                assertTrue(EduHosts.dialogTexts().contains(host.app.getString(text)))
                EduHosts.dialog()!!.dismiss()
                host.back()
            }

            // A full webinar.
            TileRouteTest.tapTile(host, 3)
            // A full webinar's label already says so before any tap.
            assertEquals(host.app.getString(StringIds.capacity_full), status(host).text.toString())
            status(host).performClick()
            EduHosts.settle(host)
            assertTrue(EduHosts.dialogTexts().contains(host.app.getString(StringIds.message_course_space_is_full)))
            EduHosts.dialog()!!.dismiss()
            host.back()

            // Details the server refuses: its message.
            TileRouteTest.tapTile(host, 4)
            // Tile 4's refusal shows in a dialog as soon as the page opens, with no tap.
            assertTrue(EduHosts.dialogTexts().toString(), EduHosts.dialogTexts().contains("Hidden"))
        }
    }
}
