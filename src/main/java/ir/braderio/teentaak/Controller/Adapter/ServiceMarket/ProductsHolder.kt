/*
 * Binds a ServiceItem to a product card and opens a ServiceMarketFragment for it when tapped.
 * Fields are read straight from the item on each bind. The toolbar setup needs the settings, cart
 * and help icons on ToolbarIcons to be non-null at tap time.
 */
package ir.braderio.teentaak.Controller.Adapter.ServiceMarket

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Model.ServiceItem
import ir.braderio.teentaak.R
import app.settings.MainViewHolder as ToolbarIcons
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServiceMarketFragment
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

/**
 * Same layout and navigation as MoreServiceProductAdapter, but bound from ServiceItem instead of
 * MarketService.
 */
class ProductsHolder(containerView: View) : MoreViewHolder<ServiceItem>(containerView) {
    override fun bindData(f: ServiceItem, payloads: List<Any>) {
        containerView.findViewById<AppCompatImageView>(R.id.imv_product)
            .loadImage(containerView.context, f.icon!!,containerView.findViewById(
                R.id.pv_loading_pic_product))
        containerView.findViewById<MTextViewBold>(R.id.tv_product_title).text = f.title
        containerView.findViewById<MTextView>(R.id.tv_product_category).text = f.categoryName
        // icon and operationsCount must be non-null when bound, and the rate string is shown
        // unchanged.
        containerView.findViewById<MTextView>(R.id.tv_product_point).text = f.operationsCount!!.rate
        // The listener captures this f, and a later bind replaces it, so the card opens whichever
        // item it was last bound to.
        containerView.findViewById<LinearLayout>(R.id.ll_product).setOnClickListener {
            val navigation = containerView.context as BaseFragment.FragmentNavigation
           // title and id must be non-null at tap time, and the context must implement
           // FragmentNavigation, or the click throws.
           var serviceMarketFragment =  ServiceMarketFragment.newInstance(f.title!!,f.id!!)
            serviceMarketFragment.setToolbar(f.title, arrayOf(ToolbarIcons.iconSettings!!, ToolbarIcons.iconCart!!, ToolbarIcons.iconHelp!!))
            navigation.pushFragment(serviceMarketFragment)
        }
    }
}
