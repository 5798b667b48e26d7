package app.util

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.navigation.BackHandler

/**
 * Puts fragments into an activity's containers, or into a fragment's own child manager. A tag
 * given to push, add and the FragmentManager form of replace names the back-stack entry, so Back
 * undoes that step; replace on an activity and show leave no entry.
 */
object FragmentNavigator {

    /** Enter and exit animations for replaceFragment: a cross-fade. */
    fun getAnimations(): IntArray = intArrayOf(android.R.anim.fade_in, android.R.anim.fade_out)

    /** Shows fragment in containerId instead of what is there; Back does not bring that back. */
    fun replaceFragment(
        activity: FragmentActivity,
        fragment: Fragment,
        containerId: Int,
        animations: IntArray
    ) {
        activity.supportFragmentManager.beginTransaction()
            .setCustomAnimations(animations[0], animations[1])
            .replace(containerId, fragment)
            .commit()
    }

    /** Replaces the fragment that is shown now, in the same container. */
    fun navigateTo(activity: FragmentActivity, fragment: Fragment) {
        val current = activity.supportFragmentManager.fragments.lastOrNull { it.id != 0 } ?: return
        replaceFragment(activity, fragment, current.id, getAnimations())
    }

    /** Replaces what is in containerId, as a step that popFragment undoes. */
    fun replaceFragment(fm: FragmentManager, fragment: Fragment, containerId: Int, tag: String) {
        fm.beginTransaction()
            .replace(containerId, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    /** Opens fragment in containerId in place of what is there; Back returns to it. */
    fun pushFragment(activity: FragmentActivity, fragment: Fragment, containerId: Int, tag: String) {
        replaceFragment(activity.supportFragmentManager, fragment, containerId, tag)
    }

    /** Lays fragment over what is in containerId, which stays; Back removes it. */
    fun addFragment(activity: FragmentActivity, fragment: Fragment, containerId: Int, tag: String) {
        activity.supportFragmentManager.beginTransaction()
            .add(containerId, fragment, tag)
            .addToBackStack(tag)
            .commit()
    }

    /**
     * Lays fragment over containerId without a back-stack entry, until removeFragment takes it
     * away. It may come after the activity saved its state (a late network reply), so that state
     * is not kept.
     */
    fun showFragment(activity: FragmentActivity, fragment: Fragment, containerId: Int, tag: String) {
        activity.supportFragmentManager.beginTransaction()
            .add(containerId, fragment, tag)
            .commitAllowingStateLoss()
    }

    fun removeFragment(activity: FragmentActivity, fragment: Fragment) {
        activity.supportFragmentManager.beginTransaction()
            .remove(fragment)
            .commitAllowingStateLoss()
    }

    /** Undoes the last step at once, so fm's back-stack count is current on return. */
    fun popFragment(fm: FragmentManager) {
        fm.popBackStackImmediate()
    }

    fun findFragment(fm: FragmentManager, containerId: Int): Fragment? =
        fm.findFragmentById(containerId)

    /**
     * Handles Back for the activity: the shown fragment first, if it is a BackHandler, then the
     * back stack. False means nothing was done, and the activity's own Back applies.
     */
    fun handleBackPressed(activity: FragmentActivity, fragment: Fragment?): Boolean {
        if (fragment is BackHandler && fragment.handleBack()) return true
        val fm = activity.supportFragmentManager
        if (fm.backStackEntryCount == 0) return false
        fm.popBackStack()
        return true
    }
}
