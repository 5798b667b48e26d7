/*
 * Binds a MarketService to a category row: the title fills the text view, and tapping the row
 * pushes a CategoryServiceFragment for that title and id, with the same title on its toolbar.
 */
package ir.braderio.teentaak.Controller.Adapter.ServiceMarket

import android.view.View
import android.widget.RelativeLayout
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.MarketService
import ir.braderio.teentaak.R
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.CategoryServiceFragment
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class MoreServiceCategoryAdapter(containerView: View) : MoreViewHolder<MarketService>(containerView) {
    override fun bindData(f: MarketService, payloads: List<Any>) {
       containerView.findViewById<MTextViewBold>(R.id.tv_category_service).apply {
           text = f.title
       }
        // The host context must implement BaseFragment.FragmentNavigation, and title and id must
        // be non-null at tap time, or the click throws.
        containerView.findViewById<RelativeLayout>(R.id.rl_category_service).setOnClickListener {
          (containerView.context as BaseFragment.FragmentNavigation).pushFragment(CategoryServiceFragment.newInstance(f.title!!,f.id!!,"","").apply {
              setToolbarData(f.title)
          })
        }
    }



}
