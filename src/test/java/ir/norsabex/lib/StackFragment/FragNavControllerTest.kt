package ir.norsabex.lib.StackFragment

import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import ir.norsabex.lib.StackFragment.tabhistory.UniqueTabHistoryStrategy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FragNavControllerTest {

    /** Shown: added, neither hidden nor detached. */
    private fun assertShown(fragment: Fragment) {
        assertTrue(fragment.isAdded && !fragment.isHidden && !fragment.isDetached)
    }

    @Test
    fun eachTabKeepsItsOwnStack() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)

        val roots = MutableList(3) { Fragment() }
        val controller = FragNavController(activity.supportFragmentManager, container.id)
        val switchedTo = ArrayList<Int>()
        controller.rootFragmentListener = object : FragNavController.RootFragmentListener {
            override fun getNumberOfRootFragments(): Int = roots.size
            override fun getRootFragment(index: Int) = Fragment().also { roots[index] = it }
        }
        controller.createEager = true
        controller.fragmentHideStrategy = 3
        controller.navigationStrategy = UniqueTabHistoryStrategy(object : FragNavSwitchController {
            override fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions?) {
                switchedTo.add(index)
                controller.switchTab(index)
            }
        })
        controller.initialize(0, null)
        controller.executePendingTransactions()

        // Eager roots (3 = REMOVE): only the current one is kept, and shown.
        assertShown(roots[0])
        assertFalse(roots[1].isAdded)
        assertFalse(roots[2].isAdded)
        assertTrue(controller.isRootFragment)

        // Push on tab 0: the root under it is detached.
        val a = Fragment()
        controller.pushFragment(a)
        controller.executePendingTransactions()
        assertEquals(2, controller.size)
        assertFalse(controller.isRootFragment)
        assertShown(a)
        assertTrue(roots[0].isDetached)

        // Switch to tab 1: its own stack, tab 0's top removed.
        val root0 = roots[0]
        controller.switchTab(1)
        val b = Fragment()
        val c = Fragment()
        controller.pushFragment(b)
        controller.pushFragment(c)
        controller.executePendingTransactions()
        assertEquals(3, controller.size)
        assertFalse(a.isAdded || a.isDetached)
        assertShown(c)

        // Pop on tab 1 removes its top and shows the same one below.
        assertTrue(controller.popFragment())
        controller.executePendingTransactions()
        assertEquals(2, controller.size)
        assertFalse(c.isAdded)
        assertShown(b)

        // Back on tab 0 the screen kept under the removed one shows, and tab 1's top is removed.
        controller.switchTab(0)
        controller.executePendingTransactions()
        assertEquals(1, controller.size)
        assertShown(root0)
        assertFalse(b.isAdded || b.isDetached)

        // Clearing goes back to the root, however deep.
        val d = Fragment()
        controller.pushFragment(Fragment())
        controller.pushFragment(d)
        controller.clearStack()
        controller.executePendingTransactions()
        assertEquals(1, controller.size)
        assertFalse(d.isAdded)
        assertShown(root0)

        // Popping a root goes back to the tab visited before it, each tab once; a tab whose only
        // screen was removed shows its root made again; with no tab left in the history there is
        // nowhere to go.
        controller.switchTab(2)
        controller.executePendingTransactions()
        assertTrue(controller.popFragment())
        controller.executePendingTransactions()
        assertEquals(listOf(0), switchedTo)
        assertTrue(roots[0] !== root0)
        assertShown(roots[0])
        assertTrue(controller.popFragment())
        controller.executePendingTransactions()
        assertEquals(listOf(0, 1), switchedTo)
        assertEquals(1, controller.size)
        assertShown(roots[1])
        assertFalse(controller.popFragment())
        controller.executePendingTransactions()
        assertShown(roots[1])
    }
}
