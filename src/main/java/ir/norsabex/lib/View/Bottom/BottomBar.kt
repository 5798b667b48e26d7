package ir.norsabex.lib.View.Bottom

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * A bottom tab bar whose tabs are its child views, in order; a tab is known to the listeners by its
 * view id. The selected tab is marked with [View.isSelected] and kept across recreation.
 */
class BottomBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private var onTabSelectListener: OnTabSelectListener? = null
    private var onTabReselectListener: OnTabReselectListener? = null
    private var currentTabPosition = 0

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        child.isSelected = indexOfChild(child) == currentTabPosition
        child.setOnClickListener { selectTab(indexOfChild(it), byUser = true) }
    }

    /** With [shouldFireInitially], [listener] is told the selected tab at once. */
    fun setOnTabSelectListener(listener: OnTabSelectListener, shouldFireInitially: Boolean) {
        onTabSelectListener = listener
        if (shouldFireInitially && currentTabPosition < childCount) {
            listener.onTabSelected(getChildAt(currentTabPosition).id)
        }
    }

    fun setOnTabReselectListener(listener: OnTabReselectListener) {
        onTabReselectListener = listener
    }

    /** Selects the tab and tells the select listener if it was not the selected one. */
    fun selectTabAtPosition(position: Int) {
        selectTab(position, byUser = false)
    }

    private fun selectTab(position: Int, byUser: Boolean) {
        val tab = getChildAt(position) ?: throw IndexOutOfBoundsException("Tab $position of $childCount")
        if (position == currentTabPosition) {
            if (byUser) onTabReselectListener?.onTabReSelected(tab.id)
            return
        }
        // Marked before the listener runs, so a selection made from the listener sees this tab.
        markSelected(position)
        onTabSelectListener?.onTabSelected(tab.id)
    }

    private fun markSelected(position: Int) {
        currentTabPosition = position
        for (i in 0 until childCount) getChildAt(i).isSelected = i == position
    }

    override fun onSaveInstanceState(): Parcelable = Bundle().apply {
        putParcelable(KEY_SUPER, super.onSaveInstanceState())
        putInt(KEY_POSITION, currentTabPosition)
    }

    /** Restores the selection without telling the listeners. */
    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state !is Bundle) return super.onRestoreInstanceState(state)
        @Suppress("DEPRECATION")
        super.onRestoreInstanceState(state.getParcelable(KEY_SUPER))
        markSelected(state.getInt(KEY_POSITION))
    }

    private companion object {
        const val KEY_SUPER = "superState"
        const val KEY_POSITION = "position"
    }
}
