/*
 * Listens for TabLayout select, unselect and reselect events, but each of its three handlers is
 * empty, so nothing happens.
 */
package ir.braderio.teentaak.View.Activity.Vitrin

import com.google.android.material.tabs.TabLayout

class GameDetailTabListener : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }
}
