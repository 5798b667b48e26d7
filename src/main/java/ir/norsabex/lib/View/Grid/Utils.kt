package ir.norsabex.lib.View.Grid

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import ir.norsabex.lib.Constants

object Utils {

    /**
     * Sets the library's normal font (Constants.getFont) on the title of every tab already added
     * to tabLayout. A null context changes nothing; a missing font asset throws.
     */
    fun changeTabsFont(context: Context?, tabLayout: TabLayout) {
        if (context == null) return
        val font = Constants().getFont(context)
        val strip = tabLayout.getChildAt(0) as? ViewGroup ?: return
        for (i in 0 until strip.childCount) {
            val tab = strip.getChildAt(i) as? ViewGroup ?: continue
            for (j in 0 until tab.childCount) {
                (tab.getChildAt(j) as? TextView)?.typeface = font
            }
        }
    }
}
