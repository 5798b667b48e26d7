package ir.norsabex.libs.calendar.ui.shared

import app.hijri.HijriArithmetic
import java.util.TimeZone

/** Day arithmetic of the calendar views: Julian day numbers and the solar (Persian) calendar. */
internal object CalendarDays {
    private const val DAY_MS = 86_400_000L
    private const val EPOCH_JDN = 2440588L // 1970-01-01

    /** Today's Julian day number in the device's time zone. */
    fun todayJdn(): Long {
        val now = System.currentTimeMillis()
        return Math.floorDiv(now + TimeZone.getDefault().getOffset(now), DAY_MS) + EPOCH_JDN
    }

    /** The solar date of a day: {year, month, day}. */
    fun solar(jdn: Long): IntArray = HijriArithmetic.toHijri(jdn)

    fun jdn(year: Int, month: Int, day: Int): Long = HijriArithmetic.toJulianDay(year, month, day)

    fun monthLength(year: Int, month: Int): Int =
        (if (month == 12) jdn(year + 1, 1, 1) else jdn(year, month + 1, 1)).minus(jdn(year, month, 1)).toInt()

    /** The week column of a day, the week starting on Saturday (0) and ending on Friday (6). */
    fun weekColumn(jdn: Long): Int = Math.floorMod(jdn + 2, 7L).toInt()
}
