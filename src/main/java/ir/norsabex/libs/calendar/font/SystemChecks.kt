package ir.norsabex.libs.calendar.font

import android.os.Build

/** Device checks that make the calendar use the system font instead of its asset font. */
object SystemChecks {
    private const val SMALL_HEAP = 64L * 1024 * 1024

    /** A small app heap (under 64 MiB), where each loaded asset typeface costs too much. */
    @JvmStatic
    fun isRestrictedDevice(): Boolean = Runtime.getRuntime().maxMemory() < SMALL_HEAP

    /** Android 5.x (API 21-22), the oldest releases the app runs on. */
    @JvmStatic
    fun isLegacyDevice(): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
}
