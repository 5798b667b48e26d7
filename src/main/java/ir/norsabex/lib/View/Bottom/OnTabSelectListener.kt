package ir.norsabex.lib.View.Bottom

/** Told the id of the tab a [BottomBar] moved to. */
fun interface OnTabSelectListener {
    fun onTabSelected(tabId: Int)
}
