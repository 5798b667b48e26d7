/*
 * Chooses the calendar typeface: the platform sans-serif font when either SystemChecks test holds,
 * otherwise the font bundled in the app's assets.
 */
package ir.norsabex.libs.calendar.font

import android.content.Context
import android.graphics.Typeface

fun loadAssetFont(context: Context): Typeface {
    // This function keeps no cache of its own, so each call reads the asset again.
    return Typeface.createFromAsset(context.assets, "fonts/sh_normal.ttf")
}

fun getCalendarTypeface(context: Context): Typeface {
    return if (useSystemFont()) {
        Typeface.create("sans-serif", Typeface.NORMAL)
    } else {
        loadAssetFont(context)
    }
}

fun useSystemFont(): Boolean {
    return SystemChecks.isRestrictedDevice() || SystemChecks.isLegacyDevice()
}
