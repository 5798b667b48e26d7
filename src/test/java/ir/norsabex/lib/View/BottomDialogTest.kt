/*
 * Drives BottomDialog, built with its Builder inside a Robolectric activity. Clicking a button
 * runs that button's callback, which receives the dialog itself, and by default the dialog then
 * closes. With autoDismiss(false), only the callback's own dismiss closes the dialog, and an empty
 * positive text hides the positive button.
 */
package ir.norsabex.lib.View

import android.app.Activity
import android.view.View
import android.widget.Button
import ir.norsabex.lib.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BottomDialogTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun buttonsCallTheirCallbacksThenCloseTheDialog() {
        val calls = mutableListOf<String>()
        var passed: BottomDialog? = null
        // The labels are only strings; onNegative takes a ButtonCallback object while onPositive
        // takes a lambda, so both ways of passing a callback are used.
        val dialog = BottomDialog.Builder(activity)
            .setContent("Delete?")
            .setNegativeText("Yes")
            .setPositiveText("No")
            .onNegative(object : BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {
                    calls += "negative"
                    passed = dialog
                }
            })
            .onPositive { calls += "positive" }
            .show()
        assertTrue(dialog.isShowing)

        dialog.findViewById<Button>(R.id.lib_dialog_negative).performClick()

        assertEquals(listOf("negative"), calls)
        // assertSame shows that the callback receives the very instance that show() returned.
        assertSame(dialog, passed)
        assertFalse(dialog.isShowing)

        // This second dialog sets only its positive text, and its callback appends to the same
        // list, so the check covers the order of calls across both dialogs.
        val second = BottomDialog.Builder(activity).setPositiveText("No").onPositive { calls += "positive" }.show()
        second.findViewById<Button>(R.id.lib_dialog_positive).performClick()
        assertEquals(listOf("negative", "positive"), calls)
        assertFalse(second.isShowing)
    }

    @Test
    fun withoutAutoDismissOnlyTheCallbackCloses() {
        var clicks = 0
        val dialog = BottomDialog.Builder(activity)
            .setContent_2("Buy?")
            .setPositiveText("")
            .setNegativeText("OK")
            .autoDismiss(false)
            .setCancelable_2(false)
            .onNegative { clicks++; if (clicks == 2) it.dismiss() }
            .show()
        val negative = dialog.findViewById<Button>(R.id.lib_dialog_negative)

        // The positive text was set to "", and that leaves its button GONE.
        assertEquals(View.GONE, dialog.findViewById<Button>(R.id.lib_dialog_positive).visibility)
        negative.performClick()
        assertEquals(1, clicks)
        // After the first click the dialog is still open, because autoDismiss(false) left closing
        // to the callback, and it dismisses only when clicks reaches 2.
        assertTrue(dialog.isShowing)
        negative.performClick()
        assertEquals(2, clicks)
        // The second click makes clicks 2, so the callback's own dismiss closes the dialog.
        assertFalse(dialog.isShowing)
    }
}
