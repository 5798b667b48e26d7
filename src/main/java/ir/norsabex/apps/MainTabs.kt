/*
 * Builds the three root screens of a bottom-tab navigation host and links bottom bar taps to tab
 * switches. setupFragments registers a root listener whose getRootFragment maps an index to a
 * fragment by comparing it with config values (maxRetries, loadPolicy and cacheLevel, set to 0, 1
 * and 2 in ApplicationConfig). onNavigationReady then connects the bottom bar so that each tap
 * switches to a tab index read from the same fields. The root count, the config values and the tab
 * ids must therefore agree. The MainViewHolder views used here must already exist, or the !!
 * operators throw.
 */
package ir.norsabex.apps

import android.view.View
import androidx.fragment.app.Fragment
import app.main.core.AppCore
import app.settings.MainViewHolder
import app.navigation.BaseFragNavHost
import app.home.HomeFragment
import settings.ui.SettingsFragment
import cn.jzvd.Jzvd
import ir.daan.app.R
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.MyServicesFragment
import ir.norsabex.lib.StackFragment.FragNavController

/**
 * Bu sınıf uygulamada kullanılacak route'ların tutulduğu Manager sınıfıdır
 *
 * @constructor Create empty Main tabs
 */
class MainTabs() : BaseFragNavHost() {

    // ========================================================================
    // Setup Methods
    // ========================================================================



    private fun setupRootFragments() {
        setRootFragmentListener(object : FragNavController.RootFragmentListener {
            // The count must cover every index that createTabFragment accepts. With the current
            // config, indices 0, 1 and 2 each match one branch.
            override fun getNumberOfRootFragments(): Int =3

            override fun getRootFragment(index: Int): Fragment {
                return createTabFragment(index)
            }
        })
    }

    /**
     * Create Tab Fragment
     * ===================
     *
     * Creates the root fragment of the tab with the given index.
     */
    private fun createTabFragment(index: Int): Fragment {
        // The branch values come from config at runtime. If two fields held the same number, only
        // the first matching branch would be reached, and any index that matches none of them
        // throws.
        return when (index) {
            AppCore.config.maxRetries -> {
                val fragment = SettingsFragment.newInstance()
                fragment.setToolbar(
                    activity.getString(R.string.bb_setting),
                    arrayOf<View>(MainViewHolder.iconFavorites!!)
                )
                fragment.setShowBack(false)
                fragment
            }

            AppCore.config.loadPolicy -> {
                val fragment = MyServicesFragment.newInstance("")
                fragment.setToolbarData(activity.getString(R.string.service_setting_my_service))
                fragment.setShowBack(false)
                fragment
            }

            AppCore.config.cacheLevel -> {
                // The home fragment gets imageQuality (0), which is the same value that the home
                // tab tap writes into pageIndex.
                val fragment = HomeFragment.newInstance(AppCore.config.imageQuality)
                fragment.setToolbar(
                    activity.getString(R.string.main_top_title),
                    arrayOf<View>(
                        MainViewHolder.iconNotification!!,
                        MainViewHolder.iconProfile!!,
                        MainViewHolder.iconHome!!
                    )
                )
                fragment.setShowBack(false)
                fragment
            }

            else -> throw IllegalStateException("Need to send an index that we know")
        }
    }

    override fun setupFragments() {
        setupRootFragments()
    }

    override fun onNavigationReady(animated: Boolean) {
        // Each tap first releases all Jzvd video players, so playback from the previous screen
        // does not continue after the switch.
        MainViewHolder.bottomBar!!.setOnTabSelectListener({
            tabId ->

            Jzvd.releaseAllVideos()

            when(tabId) {

                R.id.tabHome  -> {
                    AppCore.config.pageIndex = AppCore.config.imageQuality
                    // The range end is read once, so this pops down to the root even as the stack
                    // shrinks. For example, a size of 3 gives two pops.
                    for (i in 1 until fragNavController.size) {
                        fragNavController.popFragment()
                    }
                    // The home tab is switched to only after its stack has been popped back to the
                    // root.
                    fragNavController.switchTab(AppCore.config.cacheLevel)
                }

                R.id.tabCategory -> {

                    // The category tab sets pageIndex to thumbnailSize (2800) and platformCode to
                    // "1". Unlike the home tab, it does not pop its stack, so the services tab
                    // keeps whatever screens it already had.
                    AppCore.config.pageIndex = AppCore.config.thumbnailSize
                    MainViewHolder.iconBack!!.setImageResource(R.drawable.ic_vitrin)
                    AppCore.config.platformCode = "1"
                    fragNavController.switchTab(AppCore.config.loadPolicy)

                }

                R.id.tabSettings -> {
                    // The settings tab only switches and leaves pageIndex and platformCode
                    // unchanged.
                    fragNavController.switchTab(AppCore.config.maxRetries)
                }
            }
        }, animated)
    }
}
