/*
 * Shows a Showcase's name in a row and, when the row is tapped, opens a product filter list for
 * that showcase. The new fragment is pushed onto the navigation stack of the screen hosting the
 * view.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.VitrinPage

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.catalog.Showcase
import ir.braderio.teentaak.View.Fragment.Content.vitrin.ProductFilterListFragment
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class MoreProductCategoryAdapter(override val containerView: View) : MoreViewHolder<Showcase>(containerView) {


    override fun bindData(data: Showcase, payloads: List<Any>) {

        containerView.findViewById<TextView>(ViewIds.tv_category_service).text = data.name

        // Setting the listener replaces any earlier one on this view, so a tap always uses the
        // Showcase from the latest bind.
        containerView.findViewById<RelativeLayout>(ViewIds.rl_category_service).setOnClickListener {

            val catFilters = ArrayList<Int>()

            // The view's context must implement FragmentNavigation, or this cast throws
            // ClassCastException when the row is tapped.
            val pagerAdapter = containerView.context as BaseFragment.FragmentNavigation
            // Both vitrin and id must be non-null, or the !! throws on tap; the category filter
            // list is passed empty.
            val categoryProductFragment = ProductFilterListFragment.newInstance(data.vitrin!!, data.id!!, "", "", catFilters)

            categoryProductFragment.setToolbarData(data.name)

            pagerAdapter.pushFragment(categoryProductFragment)
        }

    }
}
