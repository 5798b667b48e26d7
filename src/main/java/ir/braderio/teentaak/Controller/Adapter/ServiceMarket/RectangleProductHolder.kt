/*
 * Fills one product card with a service item's icon, title, category and rate, and makes the whole
 * card open that service's market page. Views are looked up by id on every bind, so nothing is
 * cached between binds, and the click handler captures the item bound at that moment.
 */
package ir.braderio.teentaak.Controller.Adapter.ServiceMarket

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import app.main.ViewIds
import app.settings.MainViewHolder
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.loadProductImage
import ir.braderio.teentaak.Model.ServiceItem
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServiceMarketFragment
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.ProgressView

class RectangleProductHolder (containerView: View) : MoreViewHolder<ServiceItem>(containerView) {
    override fun bindData(data: ServiceItem, payloads: List<Any>) {
        // The icon is required: a null icon throws here, before any of the text views below are
        // filled, since this holder has no try/catch.
        containerView.findViewById<AppCompatImageView>(ViewIds.imv_product).loadProductImage(containerView.context,data.icon!!,containerView.findViewById<ProgressView>(ViewIds.pv_loading_pic_product))
        containerView.findViewById<MTextViewBold>(ViewIds.tv_product_title).text=data.title
        containerView.findViewById<MTextView>(ViewIds.tv_product_category).text=data.categoryName
        // operationsCount must be non-null, and its rate is shown exactly as stored.
        containerView.findViewById<MTextView>(ViewIds.tv_product_point).text=data.operationsCount!!.rate
        // The host context must implement BaseFragment.FragmentNavigation, or the tap throws
        // ClassCastException. Title and id are only checked for null when tapped, not when bound.
        containerView.findViewById<LinearLayout>(ViewIds.llMain).setOnClickListener {
            (containerView.context as BaseFragment.FragmentNavigation).pushFragment(
                ServiceMarketFragment.newInstance(data.title!!,data.id!!).apply {
                    // The toolbar is configured on the new fragment before it is pushed, and the
                    // shared MainViewHolder icons must already be set or this throws.
                    setToolbar(data.title!!, MainViewHolder.iconSettings!!,MainViewHolder.iconCart!!,MainViewHolder.iconHelp!!)
                }
            )

        }

    }
}
