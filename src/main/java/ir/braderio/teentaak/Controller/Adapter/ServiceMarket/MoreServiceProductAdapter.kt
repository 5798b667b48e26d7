/*
 * Binds a MarketService to a product card, filling in the icon, title, category name and the rate
 * from operationsCount, and makes a tap open a ServiceMarketFragment for the service. That
 * fragment's toolbar gets the title plus the settings, cart and help icons read from ToolbarIcons,
 * which must already be set when the card is tapped.
 */
package ir.braderio.teentaak.Controller.Adapter.ServiceMarket

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Model.MarketService
import ir.braderio.teentaak.R
import app.settings.MainViewHolder as ToolbarIcons
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServiceMarketFragment
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class MoreServiceProductAdapter(containerView: View) : MoreViewHolder<MarketService>(containerView) {
    override fun bindData(f: MarketService, payloads: List<Any>) {
        containerView.findViewById<AppCompatImageView>(R.id.imv_product)
            .loadImage(containerView.context, f.icon!!,containerView.findViewById(
                R.id.pv_loading_pic_product))
        containerView.findViewById<MTextViewBold>(R.id.tv_product_title).text = f.title
        containerView.findViewById<MTextView>(R.id.tv_product_category).text = f.categoryName
        // icon and operationsCount are dereferenced with !!, so a service missing either throws
        // while binding rather than on click.
        containerView.findViewById<MTextView>(R.id.tv_product_point).text = f.operationsCount!!.rate
        // setOnClickListener replaces the listener from any earlier bind, so a card rebound to
        // another item opens the newer one.
        containerView.findViewById<LinearLayout>(R.id.ll_product).setOnClickListener {
            val navigation = containerView.context as BaseFragment.FragmentNavigation
           var serviceMarketFragment =  ServiceMarketFragment.newInstance(f.title!!,f.id!!)
            serviceMarketFragment.setToolbar(f.title, arrayOf(ToolbarIcons.iconSettings!!, ToolbarIcons.iconCart!!, ToolbarIcons.iconHelp!!))
            navigation.pushFragment(serviceMarketFragment)
        }
    }



}
