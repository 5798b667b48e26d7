package ir.norsabex.lib.StackFragment.tabhistory

import ir.norsabex.lib.StackFragment.FragNavSwitchController

/**
 * Navigation strategy of [ir.norsabex.lib.StackFragment.FragNavController]: popping the root of a
 * tab goes back to the tab visited before it. Every tab appears in the history once, at the place
 * of its latest visit; the move itself is asked of [fragNavSwitchController].
 */
class UniqueTabHistoryStrategy(private val fragNavSwitchController: FragNavSwitchController) {

    /** Visited tabs, the most recent last. */
    internal val history = ArrayList<Int>()

    internal fun onTabSwitched(index: Int) {
        history.remove(index)
        history.add(index)
    }

    /** Leaves tab [current] for the previous tab in the history; false when there is none. */
    internal fun popTab(current: Int): Boolean {
        history.remove(current)
        val previous = history.lastOrNull()
        if (previous == null) {
            history.add(current)
            return false
        }
        fragNavSwitchController.switchTab(previous, null)
        return true
    }
}
