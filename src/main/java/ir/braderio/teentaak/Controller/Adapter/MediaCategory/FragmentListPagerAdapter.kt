/*
 * Pages over a fixed list of fragments, where the title of each page comes from the category group
 * at the same index.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaCategory

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.CategoryGroup

import java.util.ArrayList

class FragmentListPagerAdapter(
    manager: FragmentManager,
    private val frgList: ArrayList<BaseFragment>,
    private val solutionList: ArrayList<CategoryGroup>
) : FragmentStatePagerAdapter(manager) {


    override fun getItem(position: Int): Fragment {
        return frgList[position]
    }

    /**
     * The page count follows frgList alone, so solutionList is never consulted for the size.
     */
    override fun getCount(): Int {
        return frgList.size
    }

    /**
     * Assumes solutionList is at least as long as frgList, because a shorter list throws an
     * IndexOutOfBoundsException when the title of a later page is requested.
     */
    override fun getPageTitle(position: Int): CharSequence? {
        return solutionList[position].category.title
    }
}
