/*
 * Builds a three-page ViewPager of DownloadListFragment instances, each created with a media type
 * value for video, music or book, next to string labels in the same order. The labels and
 * fragments go into a FragmentTabsAdapter, and the tab layout is linked to the pager. Any tab
 * change releases all Jzvd players, so playback does not carry across pages. An exception during
 * setup is caught and printed, which can leave the screen without tabs.
 */
package ir.braderio.teentaak.View.Fragment.Content.Download

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.model.types.VitrinType as MediaType
import cn.jzvd.Jzvd
import com.google.android.material.tabs.TabLayout
import ir.braderio.teentaak.Controller.Adapter.FragmentTabsAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.norsabex.lib.View.Grid.Utils
import ir.norsabex.lib.View.RtlTabLayout

/**
 * Holds three tabs that list downloaded videos, music and books.
 */
class DownloadFragment : BaseFragment() {

    override fun getLayoutId2(): Int = LayoutIds.layoutDownload
    /**
     * Assigned in setupTabs, and read there again for the page count.
     */
    private lateinit var pagerAdapter: FragmentTabsAdapter


    companion object {
        fun newInstance(): DownloadFragment {
            val frag = DownloadFragment()
            // An empty Bundle, since the screen takes no parameters.
            val args = Bundle()
            frag.arguments = args
            return frag
        }
    }

    override fun onInitView(view: Bundle?) {
        setupTabs()
    }

    private fun setupTabs() {
        try {
            // The fragment list and the label list must stay in the same order (video, music,
            // book), so each label sits over its own page.
            val fragmentList = ArrayList<BaseFragment>()
            fragmentList.add(
                DownloadListFragment.newInstance(MediaType.vitrin_video.value)
            )
            fragmentList.add(
                DownloadListFragment.newInstance(MediaType.vitrin_music.value)
            )
            fragmentList.add(DownloadListFragment.newInstance(MediaType.vitrin_book.value))
            val tabLabels = ArrayList<String>()
            tabLabels.add(getString(StringIds.video))
            tabLabels.add(getString(StringIds.music))
            tabLabels.add(getString(StringIds.title_book_episodes))
            pagerAdapter = FragmentTabsAdapter(childFragmentManager, fragmentList, tabLabels)
            val tabLayout: RtlTabLayout = requireView().findViewById(ViewIds.tabDownload)
            tabLabels.forEachIndexed { index, tabLabel ->
                val tab = tabLayout.newTab()
                tab.text = tabLabel
                tabLayout.addTab(tab, index)
            }
            val pager: ViewPager = requireView().findViewById(ViewIds.vpDownload)
            // The limit equals the page count (3), which keeps all three list fragments alive while
            // switching tabs.
            pager.offscreenPageLimit = pagerAdapter.count
            pager.adapter = pagerAdapter
            tabLayout.setupWithViewPager(pager)

            // Index 1 opens the screen on the second page, the music list.
            pager.currentItem = 1
            // MODE_FIXED gives each of the three tabs an equal width, with no horizontal
            // scrolling.
            tabLayout.tabMode = TabLayout.MODE_FIXED
            tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // Both handlers release the players, so a video started on the page being left
                    // stops when another tab is chosen.
                    Jzvd.releaseAllVideos()
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    Jzvd.releaseAllVideos()
                }

                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

            })
            // Runs after setupWithViewPager, so the font is applied to the tabs that are finally
            // shown.
            Utils.changeTabsFont(activity, tabLayout)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
