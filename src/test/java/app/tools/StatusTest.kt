/*
 * Runs the status-by-USSD tile (tile 0) on the tools fixture, catching each call intent through
 * ToolHosts instead of placing it. The call helper presses the shown dialog's send button and
 * returns the tel: URI that was asked for. Sending a status, asking for a friend's status and
 * picking a contact each end in such a call. A friend asked for is stored in UserPrefs and fetched
 * with ussd-user/show-ussd the next time the tile opens. A host given the CALL_PHONE argument
 * shows the permission explanation instead.
 */
package app.tools

import app.home.HomeHosts
import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import app.account.AccountHosts
import app.main.StringIds
import app.main.ViewIds
import app.prefs.UserPrefs
import app.start.AppHost
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Content.Status.StatusFragment
import ir.norsabex.lib.View.BottomDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The status by USSD (server/tools, tile 0): a text or the location sent, a friend's status asked
 * for (a picked contact) through the phone's call intent, then the friends' statuses listed.
 */
@RunWith(RobolectricTestRunner::class)
class StatusTest {

    @Test
    fun statusGoesOutByCallAndTheAskedFriendsStatusesAreListed() {
        // The provider must be installed before the app starts, so the contact picker's result can
        // be read back.
        Contacts.install("Ali Karimi", "+98 912 123 4567")
        ToolHosts.host("tools").use { host ->
            host.launch()
            AccountHosts.tapTile(host, 0)
            assertTrue(MainScreenTest.shown(host) is StatusFragment)
            // No friend asked for yet: no list is fetched.
            assertFalse(host.server.received.any { it.path == "ussd-user/show-ussd" })
            assertFalse(MainScreenTest.visible(host, ViewIds.tv_status_title))

            host.click(ViewIds.ll_submit_status)
            ToolHosts.dialog().findViewById<EditText>(ViewIds.et_status_text).setText("salam")
            // The typed text goes into the code after the 1 option, and the trailing # is
            // URL-encoded as %23.
            assertEquals("tel:*500*5004*1*salam%23", call(host))

            // The location instead of a text.
            ToolHosts.locate(host, 35.5, 51.25)
            host.click(ViewIds.ll_submit_status)
            ToolHosts.dialog().findViewById<CheckBox>(ViewIds.cb_status_location).isChecked = true
            host.settle()
            // With the location checkbox ticked, the 2 option is sent. 35.5 and 51.25 appear as
            // 355 and 5125, without the decimal point and joined by a semicolon.
            assertEquals("tel:*500*5004*2*355;5125%23", call(host))

            host.click(ViewIds.ll_check_status)
            val dialog = ToolHosts.dialog()
            // The pick-contact button launches ACTION_PICK. Its result, the picked contact's URI,
            // is read through the provider: "+98 912 123 4567" becomes 09121234567.
            val asked = ToolHosts.clickForResult(host, dialog.findViewById(ViewIds.iv_pick_contact), Intent().setData(Contacts.picked))
            assertEquals(Intent.ACTION_PICK, asked.action)
            assertEquals("09121234567", dialog.findViewById<EditText>(ViewIds.et_check_status_phone).text.toString())
            assertEquals("tel:*500*5004*09121234567%23", call(host))
            // The friend is stored with the leading 0 and sent to the server without it, as
            // 9121234567.
            assertEquals("[09121234567]", UserPrefs.getStatusFriends(host.app))

            // Back on the status screen: the friends' statuses, asked for without the leading 0.
            host.back()
            // Reopening the tile fetches the stored friends' statuses and shows the title and a
            // one-item list.
            AccountHosts.tapTile(host, 0)
            assertTrue(host.server.received.any { it.path == "ussd-user/show-ussd" && it.body == "[\"9121234567\"]" })
            val screen = host.screen()
            assertTrue(screen, screen.contains("list rc_status: 1 items"))
            assertTrue(MainScreenTest.visible(host, ViewIds.tv_status_title))
        }
    }

    @Test
    fun aFriendsNumberTypedWithSpacesIsStillAskedFor() {
        ToolHosts.host("tools").use { host ->
            host.launch()
            AccountHosts.tapTile(host, 0)
            host.click(ViewIds.ll_check_status)
            // Spaces typed in the number are removed, so "0912 123 4567" is asked for and later
            // sent as 9121234567.
            ToolHosts.dialog().findViewById<EditText>(ViewIds.et_check_status_phone).setText("0912 123 4567")
            call(host)
            host.back()
            AccountHosts.tapTile(host, 0)
            assertTrue(host.server.received.any { it.path == "ussd-user/show-ussd" && it.body == "[\"9121234567\"]" })
        }
    }

    @Test
    fun withoutTheCallPermissionNothingOpens() {
        // ToolHosts.host is given CALL_PHONE, and submitting a status then shows the call
        // permission's explanation.
        ToolHosts.host("tools", Manifest.permission.CALL_PHONE).use { host ->
            host.launch()
            AccountHosts.tapTile(host, 0)
            host.click(ViewIds.ll_submit_status)
            // The permission's explanation shows; the user cancels it.
            val explained = ToolHosts.dialog() as android.app.AlertDialog
            assertTrue(HomeHosts.texts(explained.window!!.decorView).contains(host.app.getString(StringIds.permission_call_title)))
            // The negative button cancels the explanation. After that, no BottomDialog, the status
            // dialog, may be the latest shown.
            explained.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
            host.settle()
            assertFalse(ShadowDialog.getLatestDialog() is BottomDialog)
        }
    }

    /** Sends the shown dialog and returns the number the phone is asked to call. */
    private fun call(host: AppHost): String {
        // The dialog's send action sits on the library's lib_dialog_negative button.
        val send = ToolHosts.dialog().findViewById<View>(ir.norsabex.lib.R.id.lib_dialog_negative)
        val intent = ToolHosts.clickForStarted(host, send)
        assertEquals(Intent.ACTION_CALL, intent.action)
        return intent.data.toString()
    }
}
