package ir.norsabex.lib.View

import android.app.Activity
import android.graphics.Color
import android.view.WindowManager
import androidx.core.view.WindowInsetsControllerCompat

/** Status bar helpers for activities: its colour and whether its icons are dark or light. */
object StatusBarUtil {

    /**
     * Paints the status bar [color], darkened by a black veil of [statusBarAlpha] (0 = the colour
     * as given, 255 = black).
     */
    @JvmStatic
    fun setColor(activity: Activity, color: Int, statusBarAlpha: Int) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = darken(color, statusBarAlpha)
    }

    /** Dark status bar icons, for a light status bar colour (Android 6+). */
    @JvmStatic
    fun setLightMode(activity: Activity) = setLightIcons(activity, false)

    /** Light status bar icons, for a dark status bar colour. */
    @JvmStatic
    fun setDarkMode(activity: Activity) = setLightIcons(activity, true)

    private fun setLightIcons(activity: Activity, light: Boolean) {
        val window = activity.window
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = !light
    }

    private fun darken(color: Int, alpha: Int): Int {
        val keep = 1 - alpha.coerceIn(0, 255) / 255f
        return Color.argb(
            Color.alpha(color),
            (Color.red(color) * keep + 0.5f).toInt(),
            (Color.green(color) * keep + 0.5f).toInt(),
            (Color.blue(color) * keep + 0.5f).toInt()
        )
    }
}
