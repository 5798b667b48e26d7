/*
 * Binds one category row: its title fills the label, and a tap pushes a CategoryServiceFragment
 * for that category through the host context cast to BaseFragment.FragmentNavigation.
 */
package ir.braderio.teentaak.Controller.Adapter.ServiceMarket

import android.view.View
import android.widget.RelativeLayout
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.ItemSummary
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.CategoryServiceFragment
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class CategoryHolder(containerView: View) : MoreViewHolder<ItemSummary>(containerView) {

    override fun bindData(data: ItemSummary, payloads: List<Any>) {
        containerView.findViewById<MTextViewBold>(ViewIds.tvCategoryService).text = data.title
        // The listener is reset on every bind, so a recycled row opens the item it now shows; a
        // null title or id throws only when the row is tapped.
        containerView.findViewById<RelativeLayout>(ViewIds.categoryLayout).setOnClickListener {
            (containerView.context as BaseFragment.FragmentNavigation).pushFragment(
                CategoryServiceFragment.newInstance(data.title!!, data.id!!, "", "").apply {
                    this.setToolbarData(data.title)
                })
        }
    }
}
