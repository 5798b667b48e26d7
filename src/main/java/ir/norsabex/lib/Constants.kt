/*
 * Loads typefaces from app assets at paths held in mutable companion fields, so changing a path
 * affects later calls on every instance. Each call creates a new Typeface.
 */
package ir.norsabex.lib

import android.content.Context
import android.graphics.Typeface

open class Constants {

    companion object {
        var FONT_PATH = "fontslib/sh_normal.ttf"

        var FONT_PATH_BOLD = "fontslib/sh_bold.ttf"
    }

    fun getBoldFont(context: Context): Typeface {
        return Typeface.createFromAsset(
            context.assets,
            FONT_PATH_BOLD
        );
    }

    fun getFont(context: Context): Typeface {
        return Typeface.createFromAsset(
            context.assets,
            FONT_PATH
        );
    }

}
