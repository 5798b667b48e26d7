package ir.norsabex.lib.View

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

/**
 * A tab layout that always lays its tabs out right to left (the first tab on the right, as a
 * Persian reader expects), whatever the device's locale.
 */
class RtlTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TabLayout(context, attrs) {

    init {
        layoutDirection = LAYOUT_DIRECTION_RTL
    }
}
