package ir.norsabex.lib.StackFragment

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import ir.norsabex.lib.StackFragment.tabhistory.UniqueTabHistoryStrategy

/**
 * Keeps one fragment stack per tab in the container [containerId] of [fragmentManager].
 * Each tab starts with the root fragment [rootFragmentListener] gives for its index; fragments are
 * pushed on and popped off the current tab's stack, and switching tabs keeps every stack.
 */
class FragNavController(
    private val fragmentManager: FragmentManager,
    @IdRes private val containerId: Int,
) {

    /** Supplies the number of tabs and each tab's root fragment. */
    interface RootFragmentListener {
        fun getNumberOfRootFragments(): Int

        fun getRootFragment(index: Int): Fragment
    }

    interface TransactionListener {
        fun onTabTransaction(fragment: Fragment?, index: Int)
        fun onFragmentTransaction(fragment: Fragment?, transactionType: TransactionType)
    }

    enum class TransactionType { PUSH, POP }

    var rootFragmentListener: RootFragmentListener? = null
    var transactionListener: TransactionListener? = null
    var fragNavLogger: FragNavLogger? = null

    /** Where popping a tab's root leads; with none, it does nothing and reports false. */
    var navigationStrategy: UniqueTabHistoryStrategy? = null

    /** Creates every tab's root in [initialize], not when the tab is first shown. */
    var createEager = false

    /**
     * How fragments that go out of sight are kept: [DETACH], [HIDE],
     * [DETACH_ON_NAVIGATE_HIDE_ON_SWITCH] (detached under a push, hidden behind another tab), or
     * [REMOVE] (detached under a push; the shown screen of a tab left is removed, so the tab shows
     * again the nearest screen of its stack still kept, or its root made again; eager roots not
     * shown are not kept either).
     */
    var fragmentHideStrategy = DETACH

    private val stacks = ArrayList<ArrayList<Fragment>>()
    private var currentIndex = 0
    private var tagCount = 0

    private val currentStack: List<Fragment>
        get() = stacks.getOrNull(currentIndex) ?: emptyList()

    /** Number of fragments in the current tab's stack, its root included. */
    val size: Int
        get() = currentStack.size

    val isRootFragment: Boolean
        get() = currentStack.size <= 1

    /**
     * Sets up the tabs and shows tab [index]; with [savedInstanceState] from
     * [onSaveInstanceState], restores the saved stacks instead.
     */
    fun initialize(index: Int, savedInstanceState: Bundle?) {
        val listener = checkNotNull(rootFragmentListener) { "Set a rootFragmentListener first" }
        if (savedInstanceState != null && restore(savedInstanceState)) return

        stacks.clear()
        repeat(listener.getNumberOfRootFragments()) { stacks.add(ArrayList()) }
        if (index !in stacks.indices) {
            throw IndexOutOfBoundsException("Tab $index of ${stacks.size}")
        }
        currentIndex = index
        val transaction = fragmentManager.beginTransaction()
        // Fragments left in the container by an unrestorable state would lie under the new roots.
        fragmentManager.fragments.filter { it.id == containerId }.forEach { transaction.remove(it) }
        // The shown tab's root is added last, so its toolbar is the one its view applies last.
        for (i in stacks.indices.sortedBy { it == index }) {
            if (i != index && (!createEager || fragmentHideStrategy == REMOVE)) continue
            val root = listener.getRootFragment(i)
            stacks[i].add(root)
            transaction.add(containerId, root, newTag(root))
            if (i != index) conceal(transaction, root, switching = true)
        }
        transaction.commit()
        navigationStrategy?.onTabSwitched(index)
        transactionListener?.onTabTransaction(currentStack.last(), index)
    }

    fun switchTab(index: Int) {
        if (index !in stacks.indices) {
            throw IndexOutOfBoundsException("Tab $index of ${stacks.size}")
        }
        if (index == currentIndex) return
        val transaction = fragmentManager.beginTransaction()
        currentStack.lastOrNull()?.let { conceal(transaction, it, switching = true) }
        currentIndex = index
        val stack = stacks[index]
        if (stack.isEmpty()) {
            val root = checkNotNull(rootFragmentListener).getRootFragment(index)
            stack.add(root)
            transaction.add(containerId, root, newTag(root))
        } else {
            reveal(transaction, stack.last())
            // A screen shown again applies its toolbar when told it is visible.
            @Suppress("DEPRECATION")
            stack.last().userVisibleHint = true
        }
        transaction.commit()
        navigationStrategy?.onTabSwitched(index)
        transactionListener?.onTabTransaction(stack.last(), index)
    }

    fun pushFragment(fragment: Fragment) {
        val stack = stacks[currentIndex]
        val transaction = fragmentManager.beginTransaction()
        stack.lastOrNull()?.let { conceal(transaction, it, switching = false) }
        transaction.add(containerId, fragment, newTag(fragment))
        transaction.commit()
        stack.add(fragment)
        transactionListener?.onFragmentTransaction(fragment, TransactionType.PUSH)
    }

    fun popFragment(): Boolean = popFragments(1)

    /**
     * Pops up to [popDepth] fragments, never the root. At the root, the [navigationStrategy]
     * decides; returns false when nothing happened.
     */
    fun popFragments(popDepth: Int): Boolean {
        require(popDepth > 0) { "popDepth must be positive" }
        val stack = stacks.getOrNull(currentIndex) ?: return false
        if (stack.size <= 1) return navigationStrategy?.popTab(currentIndex) ?: false
        val transaction = fragmentManager.beginTransaction()
        repeat(minOf(popDepth, stack.size - 1)) {
            transaction.remove(stack.removeAt(stack.lastIndex))
        }
        reveal(transaction, stack.last())
        transaction.commit()
        transactionListener?.onFragmentTransaction(stack.last(), TransactionType.POP)
        return true
    }

    /** Pops the current tab back to its root. */
    fun clearStack() {
        if (size > 1) popFragments(size - 1)
    }

    fun executePendingTransactions() {
        try {
            fragmentManager.executePendingTransactions()
        } catch (e: IllegalStateException) {
            fragNavLogger?.error("Could not execute the pending transactions", e)
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_CURRENT, currentIndex)
        outState.putInt(KEY_TAG_COUNT, tagCount)
        outState.putInt(KEY_STACK_COUNT, stacks.size)
        stacks.forEachIndexed { i, stack ->
            outState.putStringArrayList(KEY_STACK + i, ArrayList(stack.map { it.tag }))
        }
        navigationStrategy?.let { outState.putIntegerArrayList(KEY_HISTORY, ArrayList(it.history)) }
    }

    /** Finds the saved stacks' fragments, which the FragmentManager has restored, by tag. */
    private fun restore(state: Bundle): Boolean {
        val count = state.getInt(KEY_STACK_COUNT, -1)
        if (count < 0) return false
        try {
            val restored = (0 until count).map { i ->
                val tags = state.getStringArrayList(KEY_STACK + i) ?: arrayListOf()
                tags.mapTo(ArrayList()) {
                    fragmentManager.findFragmentByTag(it)
                        ?: throw IllegalStateException("No fragment with tag $it")
                }
            }
            stacks.clear()
            stacks.addAll(restored)
        } catch (e: IllegalStateException) {
            fragNavLogger?.error("Could not restore the fragment stacks", e)
            return false
        }
        currentIndex = state.getInt(KEY_CURRENT)
        tagCount = state.getInt(KEY_TAG_COUNT)
        navigationStrategy?.history?.apply {
            clear()
            addAll(state.getIntegerArrayList(KEY_HISTORY) ?: listOf(currentIndex))
        }
        transactionListener?.onTabTransaction(currentStack.lastOrNull(), currentIndex)
        return true
    }

    private fun newTag(fragment: Fragment) = fragment.javaClass.name + ":" + tagCount++

    private fun conceal(transaction: FragmentTransaction, fragment: Fragment, switching: Boolean) {
        val hide = fragmentHideStrategy == HIDE ||
            (switching && fragmentHideStrategy == DETACH_ON_NAVIGATE_HIDE_ON_SWITCH)
        if (switching && fragmentHideStrategy == REMOVE) {
            // The shown screen of a tab left is removed and leaves its stack.
            transaction.remove(fragment)
            stacks.forEach { it.remove(fragment) }
        } else if (hide) transaction.hide(fragment) else transaction.detach(fragment)
    }

    /** Both are no-ops on a fragment that is not detached or hidden. */
    private fun reveal(transaction: FragmentTransaction, fragment: Fragment) {
        transaction.attach(fragment)
        transaction.show(fragment)
    }

    companion object {
        private const val DETACH = 0
        private const val HIDE = 1
        private const val DETACH_ON_NAVIGATE_HIDE_ON_SWITCH = 2
        private const val REMOVE = 3

        private const val KEY_CURRENT = "fragnav.current"
        private const val KEY_TAG_COUNT = "fragnav.tagCount"
        private const val KEY_STACK_COUNT = "fragnav.stackCount"
        private const val KEY_STACK = "fragnav.stack."
        private const val KEY_HISTORY = "fragnav.history"
    }
}
