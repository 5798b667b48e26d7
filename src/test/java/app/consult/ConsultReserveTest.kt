/*
 * Runs the reservation dialog through its checks and submit, then the call and cancel actions of
 * an existing reservation. The reserve form checks its fields in a fixed order: subject, then
 * date, then time. The time list is only asked for once a date is picked in the date picker. A
 * valid submit sends the reservation, pays a free slot from the wallet and reloads the page. A
 * reservation already on the page swaps the request button for its time, a call button and a
 * cancel link.
 */
package app.consult

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.consult.ConsultHosts.button
import app.consult.ConsultHosts.dialog
import app.consult.ConsultHosts.dialogTexts
import app.consult.ConsultHosts.openConsultant
import app.consult.ConsultHosts.tap
import app.main.StringIds
import app.main.ViewIds
import ir.norsabex.lib.R as Lib
import ir.norsabex.lib.View.JustifiedTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Reserving a slot (date, the day's times, subject; the checks on each), cancelling, asking for the call. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h3000dp")
class ConsultReserveTest {

    @Test
    fun aSlotIsReservedWithItsDateTimeAndSubjectThenPaid() {
        ConsultHosts.host("consult").use { host ->
            val page = openConsultant(host, "Ali Rad")
            tap(host, page.findViewById(ViewIds.tv_request))
            // The reserve form is held to check later that it closes, and that the date check does
            // not replace it.
            val reserve = dialog()!!
            val form = reserve.window!!.decorView
            val error = form.findViewById<TextView>(ViewIds.tv_error)
            // A free counselor's price line is the reserve-price label followed by the free label.
            assertTrue(dialogTexts().contains(host.app.getString(StringIds.consult_reserve_price) + " " +
                host.app.getString(StringIds.free)))
            // Each empty field is named in turn: the subject, then the date, then the time.
            tap(host, form.findViewById(Lib.id.lib_dialog_negative))
            assertEquals(host.app.getString(StringIds.consult_error_msg_subject), error.text.toString())
            form.findViewById<EditText>(ViewIds.et_subject).setText("Exam stress")
            tap(host, form.findViewById(Lib.id.lib_dialog_negative))
            assertEquals(host.app.getString(StringIds.consult_error_msg_date), error.text.toString())
            // Cleared so that the next assertion proves the tap on the time field itself wrote the
            // date error.
            error.text = ""
            tap(host, form.findViewById(ViewIds.tv_time))
            assertEquals(host.app.getString(StringIds.consult_error_msg_date), error.text.toString())
            // Without a date, tapping the time field opens no picker and only shows the error.
            assertTrue(dialog() === reserve)

            // The Persian date picker: its date is shown and the day's times are asked for.
            tap(host, form.findViewById(ViewIds.tv_date))
            // The picker's positive button accepts its preset date.
            tap(host, button(Lib.id.lib_picker_positive))
            val date = form.findViewById<TextView>(ViewIds.tv_date).text.toString()
            // The shown date is year/month/day, with a four-digit year.
            assertTrue(date, Regex("\\d{4}/\\d{1,2}/\\d{1,2}").matches(date))
            // The day's times are asked with exactly the date text now shown in the form.
            assertTrue(host.server.received.any {
                it.path == "consultation/reserve-times" && it.fields["consultant"] == "5" && it.fields["date"] == date
            })
            tap(host, form.findViewById(Lib.id.lib_dialog_negative))
            assertEquals(host.app.getString(StringIds.consult_error_msg_empty_time), error.text.toString())

            // The day's times: a taken one is refused, a free one is chosen.
            tap(host, form.findViewById(ViewIds.tv_time))
            // The times picker becomes the top dialog above the form.
            val picker = dialog()!!
            val times = picker.window!!.decorView.findViewById<RecyclerView>(ViewIds.rc_times)
            assertEquals(2, times.adapter!!.itemCount)
            // The first slot is taken. Tapping it opens an error dialog over the picker, which is
            // dismissed before the next tap.
            tap(host, times.findViewHolderForAdapterPosition(0)!!.itemView.findViewById(ViewIds.ll_time))
            assertTrue(dialogTexts().contains(host.app.getString(StringIds.consult_error_msg_time)))
            dialog()!!.dismiss()
            tap(host, times.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(ViewIds.ll_time))
            // Choosing the free slot writes its range into the time field and closes the picker.
            assertEquals("09 - 10", form.findViewById<TextView>(ViewIds.tv_time).text.toString())
            assertFalse(picker.isShowing)

            tap(host, form.findViewById(Lib.id.lib_dialog_negative))
            assertFalse(reserve.isShowing)
            val sent = host.server.received.single { it.path == "consultation/reserve" }.fields
            // The reservation sends the chosen slot's reserve id, its day and the subject.
            assertEquals(mapOf("reserve_id" to "32", "day" to "2026-12-20", "title" to "Exam stress"), sent)
            // Free: paid from the wallet at once, then the page is loaded again.
            assertEquals("90", host.server.received.single { it.path == "wallet/reduce" }.fields["reserve_id"])
            assertTrue(dialogTexts().contains(host.app.getString(StringIds.consult_success_msg)))
            // Two consultation requests: one when the page opened and one for the reload after
            // payment.
            assertEquals(2, host.server.received.count { it.path == "consultation/consultation" })
        }
    }

    @Test
    fun aReservationOfTodayCanAskForTheCallOrBeCancelled() {
        ConsultHosts.host("consult").use { host ->
            val page = openConsultant(host, "Mina Sadr")
            // This consultant already has a reservation, so its day and hour show and the request
            // button is hidden.
            assertEquals(View.VISIBLE, page.findViewById<View>(ViewIds.ll_reserve_time).visibility)
            assertEquals("1405/10/01", page.findViewById<TextView>(ViewIds.tv_your_time_day).text.toString())
            assertEquals("17:30:00", page.findViewById<TextView>(ViewIds.tv_your_time_hour).text.toString())
            assertEquals(View.GONE, page.findViewById<View>(ViewIds.tv_request).visibility)

            tap(host, page.findViewById(ViewIds.tv_call))
            // The call request sends the existing reservation's id, 41.
            assertEquals("41", host.server.received.single { it.path == "consultation/call" }.fields["id"])
            assertTrue(dialogTexts().contains(host.app.getString(StringIds.consult_call_waiting_msg)))
            // The waiting notice is dismissed so that the next dialog() lookup finds the cancel
            // dialog.
            dialog()!!.dismiss()

            tap(host, page.findViewById(ViewIds.ll_cancel_reserve))
            val cancel = ConsultHosts.dialogView()
            // The cancel dialog names the counselor.
            assertTrue(dialogTexts().contains("Mina Sadr"))
            // More than the allowed 24 hours ahead: the notice quotes the share kept.
            assertTrue(cancel.findViewById<JustifiedTextView>(ViewIds.tv_consult_description).text.contains("20"))
            tap(host, cancel.findViewById(ViewIds.tv_confirm_cancel))
            // Cancelling sends the same reservation id the call used.
            assertEquals("41", host.server.received.single { it.path == "consultation/reserve-cancel" }.fields["id"])
            assertTrue(dialogTexts().contains(host.app.getString(StringIds.consult_cancel_success_msg)))
            // After cancelling, the reserved time and the call button are hidden and the request
            // button shows again.
            assertEquals(View.GONE, page.findViewById<View>(ViewIds.ll_reserve_time).visibility)
            assertEquals(View.GONE, page.findViewById<View>(ViewIds.tv_call).visibility)
            assertEquals(View.VISIBLE, page.findViewById<View>(ViewIds.tv_request).visibility)
        }
    }
}
