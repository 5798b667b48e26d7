/*
 * Builds two centred text lines once at construction: the solar date from CalendarDays, then the
 * device calendar's Gregorian date below it in smaller text. Nothing refreshes them, so a view
 * kept past midnight shows the old day.
 */
package ir.norsabex.libs.calendar.ui.shared

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import java.util.Calendar
import java.util.Locale

/** Today's date in the solar calendar, and under it in the Gregorian one. */
class CalendarsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        val solar = CalendarDays.solar(CalendarDays.todayJdn())
        val now = Calendar.getInstance()
        // Locale.US keeps ASCII digits whatever the device locale; month and day are zero-padded,
        // for example 1403/05/07.
        addLine(String.format(Locale.US, "%d/%02d/%02d", solar[0], solar[1], solar[2]), 20f)
        // Calendar.MONTH counts from 0, hence the + 1.
        addLine(String.format(Locale.US, "%d-%02d-%02d",
            now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)), 14f)
    }

    /**
     * The textSize setter takes the size in sp.
     */
    private fun addLine(text: String, sizeSp: Float) {
        addView(TextView(context).apply {
            this.text = text
            textSize = sizeSp
        })
    }
}
