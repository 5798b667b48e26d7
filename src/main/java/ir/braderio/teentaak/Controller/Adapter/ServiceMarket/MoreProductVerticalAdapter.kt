/*
 * Binds one MarketService item, imported as ProductItem, into a product card with the same fields
 * and tap behaviour as MoreProductHorizontalAdapter: the icon, title, category name and rate are
 * filled on each bind, and a tap pushes a ServiceMarketFragment through the host context cast to
 * BaseFragment.FragmentNavigation.
 */
package ir.braderio.teentaak.Controller.Adapter.ServiceMarket

import android.widget.LinearLayout
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.main.ViewIds
import app.settings.MainViewHolder
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Model.MarketService as ProductItem
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServiceMarketFragment
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class MoreProductVerticalAdapter(containerView: View) : MoreViewHolder<ProductItem>(containerView) {
    override fun bindData(data: ProductItem, payloads: List<Any>) {

        containerView.findViewById<AppCompatImageView>(ViewIds.imvProduct)
            .loadImage(containerView.context,
                data.icon!!,
                containerView.findViewById(ViewIds.pvLoadingPicProduct))


        containerView.findViewById<MTextViewBold>(ViewIds.tvProductTitle).text = data.title
        containerView.findViewById<MTextView>(ViewIds.tvProductCategory).text = data.categoryName
        // operationsCount is forced non-null at bind time, so an item without it throws before it
        // is shown.
        containerView.findViewById<MTextView>(ViewIds.tvProductPoint).text = data.operationsCount!!.rate

        containerView.findViewById<LinearLayout>(ViewIds.productLayout).setOnClickListener {
            (containerView.context as BaseFragment.FragmentNavigation).pushFragment(
                ServiceMarketFragment.newInstance(data.title!!,
                    data.id!!).apply {
                    // Rather than a title-only toolbar, this passes the settings, cart and help
                    // icons from MainViewHolder, each forced non-null when the row is tapped.
                    this.setToolbar(data.title,
                        MainViewHolder.iconSettings!!,
                        MainViewHolder.iconCart!!,
                        MainViewHolder.iconHelp!!)
                })
        }
    }

}
