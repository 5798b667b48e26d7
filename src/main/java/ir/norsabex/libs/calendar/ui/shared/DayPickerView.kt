package ir.norsabex.libs.calendar.ui.shared

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.NumberPicker

/**
 * A solar-calendar day picker: day, month and year wheels, set to today. The day wheel follows
 * the length of the chosen month.
 */
class DayPickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val day = NumberPicker(context)
    private val month = NumberPicker(context)
    private val year = NumberPicker(context)

    init {
        orientation = HORIZONTAL
        val today = CalendarDays.solar(CalendarDays.todayJdn())
        year.minValue = today[0] - 100
        year.maxValue = today[0] + 100
        month.minValue = 1
        month.maxValue = 12
        day.minValue = 1
        year.value = today[0]
        month.value = today[1]
        fitDays()
        day.value = today[2]
        val onChange = NumberPicker.OnValueChangeListener { _, _, _ -> fitDays() }
        year.setOnValueChangedListener(onChange)
        month.setOnValueChangedListener(onChange)
        for (picker in listOf(day, month, year)) {
            addView(picker, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    private fun fitDays() {
        // NumberPicker lowers the value itself when the maximum drops below it
        day.maxValue = CalendarDays.monthLength(year.value, month.value)
    }
}
