package app.navigation

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.main.AppConfig
import app.settings.MainViewHolder
import ir.norsabex.lib.StackFragment.FragNavController
import ir.norsabex.lib.StackFragment.FragNavLogger
import ir.norsabex.lib.StackFragment.FragNavSwitchController
import ir.norsabex.lib.StackFragment.FragNavTransactionOptions
import ir.norsabex.lib.StackFragment.tabhistory.UniqueTabHistoryStrategy

/**
 * Common FragNavController setup for a screen with a bottom bar:
 *   - FragNavController configuration
 *   - silent logger
 *   - tab switcher driving the bottom bar selection
 *   - initial bottom bar tab selection
 *   - clear-stack on tab reselect
 *
 * Concrete screens provide:
 *   - [setupFragments]
 *   - [onNavigationReady]
 *   - [mRootFragmentListener]
 */
abstract class BaseFragNavHost : FragNavController.TransactionListener {

    lateinit var mFragNavController: FragNavController
    lateinit var mActivity: AppCompatActivity

    /** The names the tab hosts and the main screen use. */
    val fragNavController get() = mFragNavController
    val activity get() = mActivity
    fun setup(activity: AppCompatActivity, navController: FragNavController, savedInstanceState: Bundle?) =
        initialize(activity, navController, savedInstanceState)

    /**
     * Binds the activity and the navigation controller and configures navigation.
     */
    fun initialize(
        activity: AppCompatActivity,
        navController: FragNavController,
        savedInstanceState: Bundle?,
    ) {
        this.mActivity = activity
        this.mFragNavController = navController

        setupFragments()

        mFragNavController.transactionListener = this
        mFragNavController.rootFragmentListener = mRootFragmentListener
        mFragNavController.createEager = true
        mFragNavController.fragNavLogger = SilentNavLogger()
        mFragNavController.fragmentHideStrategy = 3
        mFragNavController.navigationStrategy =
            UniqueTabHistoryStrategy(TabSwitcher())

        mFragNavController.initialize(AppConfig.cacheLevel, savedInstanceState)

        val isNewRun = savedInstanceState == null
        // Only a fresh start forces the bottom bar selection; with saved state it is left alone.
        if (isNewRun) {
            MainViewHolder.bottomBar!!.selectTabAtPosition(AppConfig.cacheLevel)
        }
        // Flushes pending transactions so the tab roots exist before onNavigationReady runs.
        mFragNavController.executePendingTransactions()

        onNavigationReady(isNewRun)

        // Reselecting the current tab clears its stack back to the root.
        MainViewHolder.bottomBar!!.setOnTabReselectListener {
            mFragNavController.clearStack()
        }
    }

    /** Subclass-specific fragment setup. */
    abstract fun setupFragments()

    /** Subclass-specific finalisation after the navigation is wired up. */
    abstract fun onNavigationReady(isNewRun: Boolean)

    override fun onFragmentTransaction(fragment: Fragment?, transactionType: FragNavController.TransactionType) {
        // Update the action bar depending on whether a tab root is shown
        mActivity.supportActionBar?.t(!mFragNavController.isRootFragment)
    }

    /**
     * Repeats the transaction update, since a tab switch can change whether a root is shown.
     */
    override fun onTabTransaction(fragment: Fragment?, index: Int) {
        mActivity.supportActionBar?.t(!mFragNavController.isRootFragment)
    }

    /**
     * Root fragments per tab; must be set before [initialize] reads it,
     * e.g. in [setupFragments].
     */
    lateinit var mRootFragmentListener: FragNavController.RootFragmentListener

    fun setRootFragmentListener(listener: FragNavController.RootFragmentListener) {
        mRootFragmentListener = listener
    }

    /**
     * Tab switcher — plugs into the library's [UniqueTabHistoryStrategy]
     * to drive bottom-bar selection when navigation strategy moves
     * between tabs.
     */
    private class TabSwitcher : FragNavSwitchController {
        override fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions?) {
            // Keeps the bottom bar in step when the history strategy moves between tabs; a null
            // bottomBar throws here.
            MainViewHolder.bottomBar!!.selectTabAtPosition(index)
        }
    }

    /** Discards all navigation errors. */
    private class SilentNavLogger : FragNavLogger {
        /**
         * Errors are dropped, so failed transactions leave no log.
         */
        override fun error(message: String, throwable: Throwable) = Unit
    }
}
