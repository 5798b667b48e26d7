package app.nav

import android.os.Bundle
import ir.norsabex.lib.StackFragment.FragNavTransactionOptions

/**
 * A navigation interface that defines essential navigation methods.
 */
interface NavigationHost {

    /**
     * Switches to a tab in position [index]
     */
    fun switchTab(index: Int)

    fun popFragments(index: Int, options: FragNavTransactionOptions): Boolean

    /**
     * Restore from a previous instance
     */
    fun restoreFromBundle(savedInstanceState: Bundle?)


    /**
     * Save data to restore later
     */
    fun onSaveInstanceState(outState: Bundle)


    /**
     * The empty companion lets extension members be declared on NavigationHost itself.
     */
    companion object
}
