package ir.braderio.teentaak.Controller.Adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import android.view.Gravity
import android.view.View
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.MApp
import ir.norsabex.lib.View.MTextView

/**
 * Fragments and titles are paired by position. The count comes from fragments, so titles needs at
 * least as many entries.
 */
class FragmentTabsAdapter    constructor(manager: FragmentManager, private val fragments: ArrayList<BaseFragment>, private val titles: ArrayList<String>) : FragmentPagerAdapter(manager) {
    override fun getItem(position: Int): Fragment {
        return fragments.get(position)
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles.get(position)
    }

    /** The title of a tab, as the screens write it onto the tab after setupWithViewPager. */
    fun getTabTitle(position: Int): String = titles[position]

    /** A tab label in the app's font, for TabLayout.Tab's custom view. */
    fun getTabView(position: Int): View = MTextView(MApp.getApp()).apply {
        text = titles[position]
        gravity = Gravity.CENTER
    }
}
