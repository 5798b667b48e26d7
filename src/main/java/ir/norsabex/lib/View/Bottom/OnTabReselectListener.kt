package ir.norsabex.lib.View.Bottom

/** Told the id of the selected tab of a [BottomBar] when the user taps it again. */
fun interface OnTabReselectListener {
    fun onTabReSelected(tabId: Int)
}
