package com.google.android.material.tabs

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The stubs/ TabLayout: one tab per page of a ViewPager, and tab and page kept in step. */
@RunWith(RobolectricTestRunner::class)
class TabLayoutTest {

    private class Pages(private val titles: List<String>) : PagerAdapter() {
        override fun getCount() = titles.size
        override fun getPageTitle(position: Int): CharSequence = titles[position]
        override fun isViewFromObject(view: View, obj: Any) = view === obj
        override fun instantiateItem(container: ViewGroup, position: Int): Any =
            View(container.context).also { container.addView(it) }
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) =
            container.removeView(obj as View)
    }

    @Test
    fun buildsTabsFromThePagerAndKeepsTabAndPageInStep() {
        val context = RuntimeEnvironment.getApplication()
        val pager = ViewPager(context)
        pager.adapter = Pages(listOf("one", "two", "three"))
        pager.currentItem = 2
        val tabs = TabLayout(context)
        tabs.setupWithViewPager(pager)

        assertEquals(3, tabs.tabCount)
        assertEquals(listOf("one", "two", "three"), (0 until 3).map { tabs.getTabAt(it)!!.text.toString() })
        assertTrue(tabs.getTabAt(2)!!.isSelected)

        val events = mutableListOf<String>()
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) { events += "selected ${tab!!.position}" }
            override fun onTabUnselected(tab: TabLayout.Tab?) { events += "unselected ${tab!!.position}" }
            override fun onTabReselected(tab: TabLayout.Tab?) { events += "reselected ${tab!!.position}" }
        })

        tabs.getTabAt(0)!!.select()
        assertEquals(0, pager.currentItem)
        pager.currentItem = 1
        assertTrue(tabs.getTabAt(1)!!.isSelected)
        tabs.getTabAt(1)!!.select()
        assertEquals(listOf("unselected 2", "selected 0", "unselected 0", "selected 1", "reselected 1"), events)
    }
}
