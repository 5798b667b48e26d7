/*
 * Builds a league detail screen: it loads the league picture into a banner and shows four child
 * fragments in a ViewPager with matching tabs. The child fragments are info, users, members and
 * banner, and each gets the same League. newInstance stores the League under "key_data".
 * onInitView reads it back with loadArguments and only then runs setupTabs, which needs league to
 * be set.
 */
package ir.braderio.teentaak.View.Fragment.Content.Match

import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.MediaPagerAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Model.League
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RtlTabLayout

class LeagueViewFragment : BaseFragment() {
    companion object Factory {
        fun newInstance(Data: League): LeagueViewFragment {
            val args = Bundle()
            args.putSerializable("key_data", Data)
            val fragment =
                LeagueViewFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private val titles: ArrayList<String> = ArrayList()
    private lateinit var pagerAdapter: MediaPagerAdapter
    private lateinit var league: League

    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_league_view
    }

    /**
     * Runs only after loadArguments, because every step here reads league.
     */
    private fun setupTabs() {

        // league.pic is asserted non-null, so a league without a picture throws a
        // NullPointerException before any tab is built.
        loadImage(
            requireView().findViewById<AppCompatImageView>(ViewIds.imv_league_view_banner),
            requireContext(),
            league.pic!!,
            requireView().findViewById<ProgressView>(ViewIds.pv_league_view_loading)
        )
        // This array fixes the tab order. Each index in the loop below picks the fragment for the
        // title at that index, for example index 1 gets LeagueUserFragment under league_tab_users.
        val tabsText = arrayOf(
            getString(StringIds.league_tab_info),
            getString(StringIds.league_tab_users),
            getString(StringIds.league_tab_members),
            getString(StringIds.league_tab_banner)
        )
        titles.addAll(tabsText.toList())
        val frags = ArrayList<BaseFragment>()
        for (i in titles.indices) {
            when (i) {
                0 -> {
                    frags.add(
                        LeagueInfoFragment.newInstance(league)
                    )
                }
                1 -> {
                    frags.add(
                        LeagueUserFragment.newInstance(league)
                    )
                }
                2 -> {
                    frags.add(
                         LeagueMembersFragment.newInstance(league)
                    )
                }
                3 -> {
                    frags.add(
                        LeagueBannerFragment.newInstance(league)
                    )
                }

            }
        }
        // childFragmentManager is used because the pages are fragments nested inside this one.
        pagerAdapter =
            MediaPagerAdapter(childFragmentManager, frags, titles)
        val viewPager = requireView().findViewById<ViewPager>(ViewIds.vp_league_view_Item)
        // A limit equal to the page count, which is 4 here, keeps every page alive off screen, so
        // switching tabs does not rebuild a child fragment.
        viewPager.offscreenPageLimit = pagerAdapter.count
        viewPager.adapter = pagerAdapter
        // Out of range on purpose: ViewPager clamps it to the last page
        viewPager.currentItem = pagerAdapter.count
        val tab = requireView().findViewById<RtlTabLayout>(ViewIds.tab_league_view)
        // setupWithViewPager creates one tab per adapter page from the titles. The loop below then
        // replaces each tab's view with the view returned by the adapter's getTabView.
        tab.setupWithViewPager(viewPager)
        tab.tabMode = TabLayout.MODE_FIXED
        for (i in 0 until tab.tabCount) {
            val tabLayout = tab.getTabAt(i)
            // Relies on getTabAt returning a tab for every index below tabCount.
            tabLayout!!.setCustomView(pagerAdapter.getTabView(i))
        }
        tab.addOnTabSelectedListener(TabSelectedListener())
        viewPager.addOnPageChangeListener(PageChangeListener())
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        loadArguments()
        setupTabs()
    }

    private fun loadArguments() {
        arguments?.let {
            // The cast throws if "key_data" holds anything other than a League. If there are no
            // arguments, league stays unset and setupTabs fails.
            league = it.getSerializable("key_data") as League

        }
    }

    class TabSelectedListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {

        }

        override fun onTabReselected(tab: TabLayout.Tab?) {

        }
    }


    class PageChangeListener: ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {

        }

        override fun onPageSelected(position: Int) {

        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
