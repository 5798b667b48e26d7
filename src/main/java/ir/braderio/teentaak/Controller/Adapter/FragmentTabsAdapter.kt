package ir.braderio.teentaak.Controller.Adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.n
import ir.braderio.teentaak.Controller.Core.BaseFragment

/**
 * Fragments and titles are paired by position. The count comes from fragments, so titles needs at
 * least as many entries.
 */
class FragmentTabsAdapter    constructor(manager: FragmentManager, private val fragments: ArrayList<BaseFragment>, private val titles: ArrayList<String>) : n(manager) {
    override fun a(position: Int): Fragment {
        return fragments.get(position)
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles.get(position)
    }
}
