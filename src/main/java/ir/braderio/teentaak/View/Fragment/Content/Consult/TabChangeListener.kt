package ir.braderio.teentaak.View.Fragment.Content.Consult

import com.google.android.material.tabs.TabLayout

/**
 * Every override is empty, so attaching this reacts to no tab event.
 */
class TabChangeListener() : TabLayout.d {
    override fun a(tab: TabLayout.g?) {}
    override fun b(tab: TabLayout.g?) {}
    override fun c(tab: TabLayout.g?) {}
}
