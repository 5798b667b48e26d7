/*
 * Builds the four root tabs of the bottom navigation and routes bottom-bar taps to them.
 * setupFragments registers a root listener that maps each tab index (AppConfig's maxRetries,
 * loadPolicy, cacheLevel and authLevel) to a new fragment. onNavigationReady then wires the bottom
 * bar so that each tap switches the controller to the matching index. The home and category taps
 * also write AppConfig.pageIndex, and the category tap also writes AppConfig.platformCode.
 */
package app.main

import android.view.View
import androidx.fragment.app.Fragment
import app.navigation.BaseFragNavHost
import app.home.HomeFragment
import settings.ui.SettingsFragment
import app.settings.MainViewHolder
import cn.jzvd.Jzvd
import ir.braderio.teentaak.View.Fragment.Content.plain.StaticContentFragment
import ir.norsabex.lib.StackFragment.FragNavController
import ir.norsabex.lib.View.Bottom.OnTabSelectListener

class MainTabManager : BaseFragNavHost() {
    override fun setupFragments() {
        initRootFragments()
    }

    override fun onNavigationReady(isReady: Boolean) {
        // MainViewHolder.bottomBar must be set before navigation becomes ready, or the !! throws a
        // NullPointerException.
        val bottomBar = MainViewHolder.bottomBar!!
        bottomBar.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelected(tabId: Int) {
                // Runs on every tab tap before the switch, so a video playing in one tab does not
                // keep going under another.
                Jzvd.releaseAllVideos()
                when (tabId) {
                    ViewIds.tabSettings -> fragNavController.switchTab(AppConfig.maxRetries)
                    ViewIds.tabContent -> fragNavController.switchTab(AppConfig.authLevel)
                    ViewIds.tabHome -> {
                        // Points the shared page id at the home root (imageQuality, 0) before the
                        // stack is rewound and the home tab is shown.
                        AppConfig.pageIndex = AppConfig.imageQuality
                        // Size is read once so the loop count stays fixed while fragments are
                        // popped; the root stays (popping it would go back to an earlier tab).
                        val depth = fragNavController.size
                        // With a depth of 3, j takes the values 1 and 2, so two pops leave only
                        // the root. With a depth of 0 or 1, nothing is popped.
                        for (j in 1 until depth) {
                            fragNavController.popFragment()
                        }
                        fragNavController.switchTab(AppConfig.cacheLevel)
                    }
                    ViewIds.tabCategory -> {
                        // The category tap sets page id 823 (thumbnailSize), shows the back icon
                        // and sets platform code "1" before it switches to tab 1.
                        AppConfig.pageIndex = AppConfig.thumbnailSize
                        val iconBack = MainViewHolder.iconBack!!
                        iconBack.setImageResource(DrawableIds.icBack)
                        AppConfig.platformCode = "1"
                        fragNavController.switchTab(AppConfig.loadPolicy)
                    }
                }
            }
        },isReady)
    }


    private fun initRootFragments() {
        setRootFragmentListener(object : FragNavController.RootFragmentListener {
            override fun getNumberOfRootFragments(): Int {
                // Must equal the number of index branches in createTabFragment, because an index
                // past them reaches the throw.
                return 4
            }

            override fun getRootFragment(index: Int): Fragment {
                return createTabFragment(index)
            }
        })
    }

    private fun createTabFragment(index: Int): Fragment {
        // Each branch compares against an AppConfig value, so those settings fix the tab order: 0
        // is settings, 1 is category, 2 is home and 3 is content. Every root hides its back
        // button.
        if (index == AppConfig.maxRetries) {
            val f3 = SettingsFragment.newInstance()
            f3.setToolbar(activity.getString(app.main.StringIds.titleSettings), arrayOf<View>(MainViewHolder.iconFavorites!!))
            f3.setShowBack(false)
            return f3
        } else if (index == AppConfig.loadPolicy) {
            val f2 = HomeFragment.Factory.newInstance(AppConfig.thumbnailSize)
            f2.setToolbar(activity.getString(app.main.StringIds.titleCategory))
            f2.setShowBack(false)
            return f2
        } else if (index == AppConfig.cacheLevel) {
            val f = HomeFragment.Factory.newInstance(AppConfig.imageQuality)
            f.setToolbar(activity.getString(app.main.StringIds.titleHome), arrayOf<View>(MainViewHolder.iconNotification!!, MainViewHolder.iconProfile!!, MainViewHolder.iconHome!!))
            f.setShowBack(false)
            return f
        } else if (index == AppConfig.authLevel) {
            val f5 = StaticContentFragment.newInstance()
            f5.setToolbar(activity.getString(app.main.StringIds.titleContent))
            f5.setShowBack(false)
            return f5
        }
        // Reached only for an index that matches none of the four AppConfig values.
        throw IllegalStateException("Need to send an index that we know")
    }
}
