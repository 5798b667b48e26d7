/*
 * Binds a Showcase row: it shows the name, and tapping the row layout pushes a
 * ProductFilterListFragment titled with that name. The fragment gets the vitrine from DataLoader's
 * config, the showcase id, two empty strings and an empty filter list.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.VitrinPage.adapter

import android.view.View
import android.widget.RelativeLayout
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Model.catalog.Showcase
import ir.braderio.teentaak.View.Fragment.Content.vitrin.ProductFilterListFragment
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class CategoryHolder(containerView: View) : MoreViewHolder<Showcase>(containerView) {

    override fun bindData(data: Showcase, payloads: List<Any>) {
        containerView.findViewById<MTextViewBold>(ViewIds.tv_category_product).text = data.name
        containerView.findViewById<RelativeLayout>(ViewIds.rl_category_product).setOnClickListener {
            val filters = arrayListOf<Int>()
            // The cast needs the view's context to implement BaseFragment.FragmentNavigation; any
            // other context makes the tap throw ClassCastException.
            val navigation = containerView.context as BaseFragment.FragmentNavigation
            // data.id!! throws on a null id, so a showcase must have an id before it is tapped.
            val item = ProductFilterListFragment.newInstance(
                DataLoader.getInstance().getConfig().getVitrine(),
                data.id!!, "", "", filters
            ).apply {
                setToolbarData(title = data.name)
            }
            navigation.pushFragment(item)
        }
    }

}
