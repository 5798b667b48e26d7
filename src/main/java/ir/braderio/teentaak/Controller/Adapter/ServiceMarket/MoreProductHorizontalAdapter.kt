/*
 * Binds one MarketService item, imported as ProductItem, into a product card: the icon image,
 * title, category name and rate are set on each bind, and a tap pushes a ServiceMarketFragment for
 * the item through the host context cast to BaseFragment.FragmentNavigation.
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

class MoreProductHorizontalAdapter(containerView: View) : MoreViewHolder<ProductItem>(containerView) {
    override fun bindData(data: ProductItem, payloads: List<Any>) {
        // Forcing the icon non-null makes a null icon throw while binding, before any tap.
        containerView.findViewById<AppCompatImageView>(ViewIds.imvProduct)
            .loadImage(containerView.context,
                data.icon!!,
                containerView.findViewById(ViewIds.pvLoadingPicProduct))


        containerView.findViewById<MTextViewBold>(ViewIds.tvProductTitle).text = data.title
        containerView.findViewById<MTextView>(ViewIds.tvProductCategory).text = data.categoryName
        containerView.findViewById<MTextView>(ViewIds.tvProductPoint).text = data.operationsCount!!.rate

        // Title and id are forced only when the row is tapped; the pushed fragment's toolbar gets
        // the title plus the settings, cart and help icons read from MainViewHolder, and each of
        // those must be set by then or the tap throws.
        containerView.findViewById<LinearLayout>(ViewIds.productLayout).setOnClickListener {
            (containerView.context as BaseFragment.FragmentNavigation).pushFragment(
                ServiceMarketFragment.newInstance(data.title!!,
                    data.id!!).apply {
                    this.setToolbar(data.title,
                        MainViewHolder.iconSettings!!,
                        MainViewHolder.iconCart!!,
                        MainViewHolder.iconHelp!!)
                })
        }
    }
}
