/*
 * Checks FragmentNavigator's back-stack rules on a bare FragmentActivity whose only content is a
 * FrameLayout with a generated id. After each navigator call the test runs
 * executePendingTransactions before reading the back-stack count, because commits otherwise take
 * effect later. The Handler fragment lets a test choose whether the fragment consumes Back.
 */
package app.util

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.navigation.BackHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FragmentNavigatorTest {

    /**
     * handleBack returns whatever handles holds, so a test can flip between consuming Back and
     * declining it.
     */
    class Handler : Fragment(), BackHandler {
        var handles = true
        override fun handleBack(): Boolean = handles
    }

    /**
     * Gives the container a generated id and returns it with the activity, so the navigator calls
     * can target that container.
     */
    private fun activityWithContainer(): Pair<FragmentActivity, Int> {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)
        return activity to container.id
    }

    @Test
    fun pushIsUndoneByPopButReplaceIsNot() {
        val (activity, id) = activityWithContainer()
        val fm = activity.supportFragmentManager
        val first = Fragment()
        val second = Fragment()

        FragmentNavigator.replaceFragment(activity, first, id, FragmentNavigator.getAnimations())
        fm.executePendingTransactions()
        // replaceFragment adds no back-stack entry, so there is nothing to pop later.
        assertEquals(0, fm.backStackEntryCount)

        FragmentNavigator.pushFragment(activity, second, id, "second")
        fm.executePendingTransactions()
        assertEquals(1, fm.backStackEntryCount)
        assertSame(second, FragmentNavigator.findFragment(fm, id))

        // The count is read without running pending transactions, so popFragment must take effect
        // before it returns.
        FragmentNavigator.popFragment(fm)
        assertEquals(0, fm.backStackEntryCount)
        assertSame(first, FragmentNavigator.findFragment(fm, id))
    }

    @Test
    fun backGoesToTheFragmentFirstThenTheBackStack() {
        val (activity, id) = activityWithContainer()
        val fm = activity.supportFragmentManager
        val shown = Handler()
        FragmentNavigator.pushFragment(activity, shown, id, "shown")
        fm.executePendingTransactions()

        // The fragment takes Back: the stack is left as it is.
        assertTrue(FragmentNavigator.handleBackPressed(activity, shown))
        fm.executePendingTransactions()
        assertEquals(1, fm.backStackEntryCount)

        // The fragment declines: the stack is popped.
        shown.handles = false
        // Even when the fragment declines, the call returns true, because the navigator handled
        // Back itself by popping.
        assertTrue(FragmentNavigator.handleBackPressed(activity, shown))
        fm.executePendingTransactions()
        assertEquals(0, fm.backStackEntryCount)

        // Nothing left to undo: the activity's own Back applies.
        assertFalse(FragmentNavigator.handleBackPressed(activity, null))
    }
}
