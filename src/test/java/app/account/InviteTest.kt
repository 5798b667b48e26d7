/*
 * Drives the invite features through a logged-in host on the "account" data folder. Each test
 * launches the app, acts as a user would, then checks both the screen and the requests recorded in
 * host.server.received. The share link is checked through the chooser intent the app starts. The
 * code tile is checked through the dialog it opens, and the friends tile through the fragment and
 * list it shows.
 */
package app.account

import app.home.HomeHosts
import android.content.Intent
import android.widget.EditText
import app.main.StringIds
import app.main.ViewIds
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Content.result.InviteFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Inviting friends: share the invitation, apply a friend's code, see the invited friends. */
@RunWith(RobolectricTestRunner::class)
class InviteTest {

    @Test
    fun inviteLinkSharesTheServersInvitation() {
        AccountHosts.host("account").use { host ->
            host.launch()
            host.click(ViewIds.tabSettings)
            // clickForStarted polls the main looper for up to 400 rounds and returns the first
            // activity intent the app starts, so the share chooser is caught without a real
            // activity opening.
            val chooser = AccountHosts.clickForStarted(host, ViewIds.ll_setting_invite)
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            @Suppress("DEPRECATION")
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals("Join me with the code U7", send.getStringExtra(Intent.EXTRA_TEXT))
            assertTrue(host.server.received.any { it.path == "user/generate-reagent" })
        }
    }

    @Test
    fun inviteCodeTileAppliesTheCode() {
        AccountHosts.host("account").use { host ->
            host.launch()
            // tapTile counts tiles across every row of the home grid, so index 0 is the first tile
            // of the first row.
            AccountHosts.tapTile(host, 0)
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<android.widget.FrameLayout>(ir.norsabex.lib.R.id.lib_dialog_custom_view)
                .getChildAt(0).let { (it as EditText).setText(" FRIEND1 ") }
            dialog.findViewById<android.view.View>(ir.norsabex.lib.R.id.lib_dialog_positive).performClick()
            host.settle()
            // single fails if the apply request was sent zero times or more than once.
            assertEquals("FRIEND1", host.server.received.single { it.path == "user/apply-reagent" }.fields["reagent"])
            assertTrue(host.screen().contains(host.app.getString(StringIds.apply_invite_code_successful)))
        }
    }

    @Test
    fun invitedFriendsTileListsThem() {
        AccountHosts.host("account").use { host ->
            host.launch()
            AccountHosts.tapTile(host, 1)
            assertTrue(MainScreenTest.shown(host) is InviteFragment)
            val screen = host.screen()
            // The screen dump names each list with its item count, so this checks that the list
            // holds exactly two friends.
            assertTrue(screen.contains("list rv_invite: 2 items"))
            assertTrue(HomeHosts.texts(host.view(ViewIds.rv_invite)).containsAll(listOf("Ali", "09121111111", "Mina")))
            assertTrue(host.server.received.any { it.path == "user/introduced" })
        }
    }
}
