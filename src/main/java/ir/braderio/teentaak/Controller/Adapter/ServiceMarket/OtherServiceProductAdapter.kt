/*
 * Binds a MarketService to a product card with the same fields and tap navigation as
 * MoreServiceProductAdapter. The one difference is that the icon is loaded through
 * loadImageWithPlaceHolder instead of loadImage, with the pv_loading_pic_product view passed
 * along.
 */
package ir.braderio.teentaak.Controller.Adapter.ServiceMarket

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Model.MarketService
import ir.braderio.teentaak.R
import app.settings.MainViewHolder as ToolbarIcons
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServiceMarketFragment
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class OtherServiceProductAdapter(containerView: View) : MoreViewHolder<MarketService>(containerView) {
    override fun bindData(f: MarketService, payloads: List<Any>) {
        containerView.findViewById<AppCompatImageView>(R.id.imv_product).apply {
            loadImageWithPlaceHolder(
                containerView.context, f.icon!!, containerView.findViewById(R.id.pv_loading_pic_product))
        }
        containerView.findViewById<MTextViewBold>(R.id.tv_product_title).text = f.title
        containerView.findViewById<MTextView>(R.id.tv_product_category).text = f.categoryName
        // icon and operationsCount are dereferenced with !!, so a service missing either throws
        // during binding.
        containerView.findViewById<MTextView>(R.id.tv_product_point).text = f.operationsCount!!.rate
        containerView.findViewById<LinearLayout>(R.id.ll_product).setOnClickListener {
            val navigation = containerView.context as BaseFragment.FragmentNavigation
           // The fragment is built only on tap, so title and id must be non-null then, and the
           // host context must implement FragmentNavigation.
           var serviceMarketFragment =  ServiceMarketFragment.newInstance(f.title!!, f.id!!)
            serviceMarketFragment.setToolbar(f.title, arrayOf(ToolbarIcons.iconSettings!!, ToolbarIcons.iconCart!!, ToolbarIcons.iconHelp!!))
            navigation.pushFragment(serviceMarketFragment)
        }
    }



}
