/*
 * Drives the vow screen inside a Robolectric host and checks what it shows, what it saves and what
 * its server receives. Every test goes through open, which launches the "health" data, taps tile 1
 * and checks that a VowFragment is shown before running its body; use closes the host afterwards.
 * Results are read from the step and receiver fields as EditText text, from the latest alert
 * dialog's message, from the steps kept in GeneralPrefs and from the list of received requests.
 */
package app.health

import android.content.Intent
import android.provider.ContactsContract
import android.widget.EditText
import android.widget.TextView
import app.account.AccountHosts
import app.main.StringIds
import app.main.ViewIds
import app.prefs.GeneralPrefs
import app.start.AppHost
import app.start.MainScreenTest
import app.tools.Contacts
import app.tools.ToolHosts
import ir.braderio.teentaak.View.Fragment.Content.Health.VowFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The vow (server/health, tile 1; the steps tile before it leaves 500 saved steps): a number of
 * the saved steps, a picked or typed receiver, one of the options, sent; and its refusals.
 */
@RunWith(RobolectricTestRunner::class)
class VowTest {

    @Test
    fun pickedContactGetsTheChosenStepsWithTheChosenOption() {
        // Registers the contact that the pick returns. Its number is given spaced with +98 but is
        // expected in the field as 09121234567, so the number is rewritten between the pick and
        // the field.
        Contacts.install("Ali Karimi", "+98 912 123 4567")
        open { host ->
            assertEquals("500", steps(host))
            // At 500, which is all the saved steps, increasing leaves the count unchanged;
            // decreasing then lowers it by one.
            host.click(ViewIds.img_increase_steps)
            assertEquals("500", steps(host))
            host.click(ViewIds.img_decrease_steps)
            assertEquals("499", steps(host))

            // Clicks the contact row and answers the intent it launched with Contacts.picked as
            // the result. The launched intent is returned so its action and URI can be checked.
            val asked = ToolHosts.clickForResult(host, host.view(ViewIds.ll_pick_contact), Intent().setData(Contacts.picked))
            assertEquals(Intent.ACTION_PICK, asked.action)
            assertEquals(ContactsContract.Contacts.CONTENT_URI, asked.data)
            assertEquals("09121234567", field(host, ViewIds.edt_receiver_phone_number))
            assertEquals("Ali Karimi", field(host, ViewIds.edt_receiver_name))

            // Taps row index 2 of the options list through its ll_vow view; in this data that row
            // sends the option 22.
            AccountHosts.tapRow(host, ViewIds.rc_vow_data, 2, ViewIds.ll_vow)
            host.click(ViewIds.btn_submit_vow)
            // One request must carry the count, the rewritten number, the option and the name
            // together; a request that matches on only some of them does not pass.
            assertTrue(host.server.received.any {
                it.path == "steps/use-steps" && it.fields["steps"] == "499" && it.fields["for"] == "09121234567" &&
                    it.fields["sms"] == "22" && it.fields["name"] == "Ali Karimi"
            })
            assertEquals(host.app.getString(StringIds.receiver_success_msg), message())
            // 500 saved minus 499 sent leaves 1, both on screen and in prefs.
            assertEquals("1", steps(host))
            assertEquals(1, GeneralPrefs.getSteps(host.app))
        }
    }

    @Test
    fun aShortNumberOrNoOptionSendsNothingAndARefusalKeepsTheSteps() {
        open { host ->
            host.type(ViewIds.edt_receiver_name, "Ali")
            // Ten digits are refused with check_mobile_length. Eleven digits with no option chosen
            // are refused with dont_select_sms. Neither case sends a request.
            host.type(ViewIds.edt_receiver_phone_number, "0912123456")
            host.click(ViewIds.btn_submit_vow)
            assertEquals(host.app.getString(StringIds.check_mobile_length), message())

            host.type(ViewIds.edt_receiver_phone_number, "09121234567")
            host.click(ViewIds.btn_submit_vow)
            assertEquals(host.app.getString(StringIds.dont_select_sms), message())
            assertFalse(host.server.received.any { it.path == "steps/use-steps" })

            // The last option; the server refuses it.
            AccountHosts.tapRow(host, ViewIds.rc_vow_data, 6, ViewIds.ll_vow)
            host.click(ViewIds.btn_submit_vow)
            assertTrue(host.server.received.any { it.path == "steps/use-steps" && it.fields["sms"] == "33" })
            // The server's refusal text is shown as the dialog message, and the count stays at 500
            // both on screen and in prefs.
            assertEquals("Not enough steps", message())
            assertEquals("500", steps(host))
            assertEquals(500, GeneralPrefs.getSteps(host.app))
        }
    }

    @Test
    fun anEmptiedStepsFieldCountsUpFromZero() {
        open { host ->
            host.type(ViewIds.tv_steps, "")
            host.click(ViewIds.img_increase_steps)
            assertEquals("1", steps(host))
        }
    }

    private fun open(body: (AppHost) -> Unit) {
        ToolHosts.host("health").use { host ->
            host.launch()
            AccountHosts.tapTile(host, 1)
            assertTrue(MainScreenTest.shown(host) is VowFragment)
            body(host)
        }
    }

    private fun steps(host: AppHost) = field(host, ViewIds.tv_steps)

    /**
     * The steps view is also read through this cast, so it must be an EditText.
     */
    private fun field(host: AppHost, id: Int) = host.view<EditText>(id).text.toString()

    /**
     * Reads only the most recently shown dialog, so each check has to follow the click that raised
     * its message.
     */
    private fun message(): String = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
}
