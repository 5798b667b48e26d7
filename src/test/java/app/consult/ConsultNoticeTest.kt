/*
 * Checks the consult notices that a push message brings up on the main screen. openNotice launches
 * the app, sends a local push with the given data fields and delivers it. It then fires the single
 * notification's content intent and expects the main activity to start and show the notice dialog.
 * The type field selects the notice: cancel shows the cancelled consultation, and call offers a
 * button that sends the reserve id to the server.
 */
package app.consult

import app.consult.ConsultHosts.dialog
import app.consult.ConsultHosts.dialogTexts
import app.consult.ConsultHosts.dialogView
import app.consult.ConsultHosts.tap
import app.main.StringIds
import app.main.ViewIds
import app.push.PushTest
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.View.Activity.MainActivityBase
import localpush.LocalPush
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The consult notices a push brings to the main screen: a cancelled consultation, a counselor calling. */
@RunWith(RobolectricTestRunner::class)
class ConsultNoticeTest {

    /**
     * The notice type set while opening a notice is held on the DataLoader singleton; this resets
     * it after each test.
     */
    @After
    fun forgetTheNotice() {
        DataLoader.getInstance().type = ""
    }

    /** Hands the push message to the app and taps its notification; the main screen opens. */
    private fun openNotice(host: app.start.AppHost, data: Map<String, String>) {
        // The app is launched before the push so that it can receive and post the notification.
        host.launch()
        LocalPush.send(host.app, null, LocalPush.Message("Consult", "Notice", data))
        PushTest.deliver(host)
        // single fails unless exactly one notification was posted. Sending its content intent is
        // the user's tap on it.
        shadowOf(PushTest.manager(host)).allNotifications.single().contentIntent.send()
        host.settle()
        // The last started activity must be the main activity, where the notice is shown.
        assertEquals(MainActivityBase::class.java.name, host.started.last())
    }

    @Test
    fun aCancelledConsultationIsShownWithTheCounselor() {
        ConsultHosts.host("consult").use { host ->
            openNotice(host, mapOf("type" to "cancel", "module_id" to "4", "consultant_name" to "Dr. Karimi",
                "consultant_avatar" to ""))
            val texts = dialogTexts()
            // The collected texts are the failure message, so a failing run shows what the dialog
            // contained.
            assertTrue(texts.toString(), texts.contains("Dr. Karimi"))
            // The cancel notice is matched only by the opening words of its message.
            assertTrue(texts.any { it.startsWith("نوبت مشاوره شما توسط مشاور کنسل شد") })
        }
    }

    @Test
    fun aCallingCounselorsNoticeAsksTheServerToCall() {
        ConsultHosts.host("consult").use { host ->
            openNotice(host, mapOf("type" to "call", "module_id" to "4", "consultant_name" to "Dr. Karimi",
                "consultant_avatar" to "", "reserve_id" to "77"))
            // The counselor's name is matched exactly, including the trailing space the dialog
            // shows.
            assertTrue(dialogTexts().contains("Dr. Karimi "))
            tap(host, dialogView().findViewById(ViewIds.tv_call))
            // reserve_id from the push data is sent to the call endpoint as id.
            assertEquals("77", host.server.received.single { it.path == "consultation/call" }.fields["id"])
            // A dialog is still showing: the waiting notice replaces the call notice.
            assertTrue(dialog()!!.isShowing)
            assertTrue(dialogTexts().contains(host.app.getString(StringIds.consult_call_waiting_msg)))
        }
    }
}
