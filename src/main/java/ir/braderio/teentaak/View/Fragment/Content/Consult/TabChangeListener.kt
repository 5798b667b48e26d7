/*
 * Tab selection listener whose select, unselect and reselect callbacks are all empty, so tab
 * changes trigger nothing here.
 */
package ir.braderio.teentaak.View.Fragment.Content.Consult

import com.google.android.material.tabs.TabLayout

class TabChangeListener() : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {}
    override fun onTabUnselected(tab: TabLayout.Tab?) {}
    override fun onTabReselected(tab: TabLayout.Tab?) {}
}
