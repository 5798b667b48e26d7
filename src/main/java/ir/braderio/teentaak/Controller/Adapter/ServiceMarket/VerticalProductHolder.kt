/*
 * Binds one service item into a vertical product row and opens that service's market screen when
 * the row is tapped. Each bind looks up its views by id, loads the icon with a loading indicator,
 * and fills in the title, category and rate text. The click listener asks the hosting context to
 * push a new ServiceMarketFragment, titled with the item title and carrying the toolbar icons
 * stored on MainViewHolder.
 */
package ir.braderio.teentaak.Controller.Adapter.ServiceMarket

import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView

import app.main.ViewIds
import app.settings.MainViewHolder

import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Model.ServiceItem
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServiceMarketFragment
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class VerticalProductHolder(containerView: View) : MoreViewHolder<ServiceItem>(containerView) {


    override fun bindData(data: ServiceItem, payloads: List<Any>) {
        val imageView: AppCompatImageView = containerView.findViewById(ViewIds.imv_product)
        // The !! on icon throws NullPointerException when the item has no icon, before any text is
        // set.
        imageView.loadImage(containerView.context, data.icon!!, containerView.findViewById(ViewIds.pv_loading_pic_product))

        val title: MTextViewBold = containerView.findViewById(ViewIds.tv_product_title)
        title.text = data.title

        val category: MTextView = containerView.findViewById(ViewIds.tv_product_category)
        category.text = data.categoryName

        val rate: MTextView = containerView.findViewById(ViewIds.tv_product_point)
        // The rate goes through a string template, so its toString form is shown; a null
        // operationsCount throws here.
        rate.text = "${data.operationsCount!!.rate}"

        val clickItem: LinearLayout = containerView.findViewById(ViewIds.ll_product)
        clickItem.setOnClickListener {
            // The context must implement FragmentNavigation; any other context fails with
            // ClassCastException only when the row is tapped, not at bind time.
            val navigation = containerView.context as BaseFragment.FragmentNavigation
            val fragment = ServiceMarketFragment.newInstance(data.title!!, data.id!!)
            // The toolbar icons come from static MainViewHolder fields and must be set before the
            // click, or the !! throws.
            fragment.setToolbar(
                data.title,
                MainViewHolder.iconSettings!!, MainViewHolder.iconCart!!, MainViewHolder.iconHelp!!,
            )
            navigation.pushFragment(fragment)
        }
    }
}
