/*
 * Runs the login flow's failure and side paths, each from its own server data folder. The helper
 * start launches the app, types the mobile number and submits it. Every test therefore begins on
 * the code step, or, for a refused number, still on the phone step. The helper shown tells whether
 * a view is present and shown on the current activity. The helper pick chooses a list-dialog item
 * by position. The tests then check the screen text, the requests the server got, and which
 * buttons are visible.
 */
package app.start

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.main.StringIds
import app.main.ViewIds
import ir.braderio.teentaak.View.Activity.MainActivityBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The login's branches: a wrong number, a wrong code, the count-down and resend, a new user's form. */
@RunWith(RobolectricTestRunner::class)
class LoginBranchesTest {

    /**
     * The case name picks the folder under src/test/resources/server whose answers the server
     * gives.
     */
    private fun start(case: String, mobile: String): AppHost {
        val host = AppHost(File("src/test/resources/server/$case"))
        host.launch()
        host.type(ViewIds.et_login_phone, mobile)
        host.click(ViewIds.btn_submit_login)
        return host
    }

    /**
     * False both when the id is missing from the current layout and when the view is not shown.
     */
    private fun AppHost.shown(id: Int) = activity!!.findViewById<View>(id)?.isShown == true

    /** Picks the item at [index] of the list dialog on the screen. */
    private fun AppHost.pick(index: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, index, 0)
        // Settling lets the dialog's choice reach the form before the next step reads it.
        settle()
    }

    @Test
    fun wrongNumberShowsTheMessageAndSendsNothing() {
        // "912123" is refused on the device. No authenticate/login request is sent and the phone
        // step's submit button stays.
        start("login_wrong_number", "912123").use { host ->
            assertTrue(host.screen(), host.screen().contains(host.app.getString(StringIds.phone_is_invalid)))
            assertTrue(host.server.received.none { it.path == "authenticate/login" })
            assertTrue(host.shown(ViewIds.btn_submit_login))
        }
    }

    @Test
    fun wrongCodeShowsTheServersMessage() {
        start("login_wrong_code", "09121234567").use { host ->
            host.type(ViewIds.et_waiting_code, "54321")
            // Typing the code is enough to send it. The server's own message is shown and the
            // submit button is visible again.
            assertTrue(host.screen(), host.screen().contains("Wrong code"))
            assertTrue(host.shown(ViewIds.btn_submit_waiting))
        }
    }

    @Test
    fun aVerifyAnsweredWithAnHttpErrorBringsTheSubmitButtonBack() {
        // Uses the same folder as the registration test, but with code 54321 instead of 12345.
        // That code's verify answer is an HTTP error, after which submit must be shown again.
        start("login_new_user", "09121234567").use { host ->
            host.type(ViewIds.et_waiting_code, "54321")
            assertTrue(host.screen(), host.shown(ViewIds.btn_submit_waiting))
        }
    }

    @Test
    fun afterTheCountDownResendAsksAgainForTheMobileAndEditGoesBack() {
        start("login_resend", "09121234567").use { host ->
            assertTrue(!host.shown(ViewIds.tv_waiting_resend))
            // Advances the main looper's clock by 61 seconds, past the count-down, so the resend
            // link appears.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
            host.settle()
            assertTrue(host.screen(), host.shown(ViewIds.tv_waiting_resend))
            host.click(ViewIds.tv_waiting_resend)
            val logins = host.server.received.filter { it.path == "authenticate/login" }
            // Resend posts the same mobile again, giving two login requests with the same number.
            assertEquals(listOf("09121234567", "09121234567"), logins.map { it.fields["mobile"] })
            assertTrue(!host.shown(ViewIds.tv_waiting_resend))
            host.click(ViewIds.tv_waiting_back)
            assertTrue(host.screen(), host.shown(ViewIds.et_login_phone))
        }
    }

    @Test
    fun newUserFillsTheRegistrationFormAndItIsPosted() {
        start("login_new_user", "09121234567").use { host ->
            host.type(ViewIds.et_waiting_code, "12345")
            assertTrue(host.screen(), host.shown(ViewIds.btn_register))
            host.type(ViewIds.et_register_name_family, "Sara Ahmadi")
            host.click(ViewIds.tv_register_gender)
            host.pick(0)
            host.click(ViewIds.tv_register_province)
            // Province item 7 is sent as "8", one more than its position, while grade item 0 is
            // sent as "10".
            host.pick(7)
            host.click(ViewIds.tv_register_grade)
            host.pick(0)
            host.click(ViewIds.tv_register_birthday)
            // Confirming the date picker unchanged gives 1371/1/29, the birthday checked below.
            ShadowDialog.getLatestDialog().findViewById<View>(ir.norsabex.lib.R.id.lib_picker_positive).performClick()
            host.settle()
            host.click(ViewIds.btn_register)

            val form = host.server.received.single { it.path == "user/profile" }.fields
            assertEquals("Sara Ahmadi", form["name"])
            assertEquals("09121234567", form["phone"])
            assertEquals("0", form["gender"])
            assertEquals("8", form["province"])
            assertEquals("10", form["grade"])
            assertEquals("1371/1/29", form["birthday"])
            // A completed registration ends with MainActivityBase as the last activity started.
            assertEquals(MainActivityBase::class.java.name, host.started.last())
        }
    }
}
