/*
 * Binds one product row from a ServiceSummary: it loads the icon image, fills the title, category
 * and rate labels, and on tap pushes a ServiceMarketFragment for that service via the host
 * context, which must implement BaseFragment.FragmentNavigation or the cast throws.
 */
package ir.braderio.teentaak.Controller.Adapter.ServiceMarket

import android.widget.LinearLayout
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Model.ServiceSummary
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServiceMarketFragment
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class CategoryProductHolder(containerView: View) : MoreViewHolder<ServiceSummary>(containerView) {

    override fun bindData(data: ServiceSummary, payloads: List<Any>) {

        // The icon is forced non-null here, so a missing icon throws during binding rather than on
        // tap; the loading view passed in belongs to the same row.
        containerView.findViewById<AppCompatImageView>(ViewIds.imvProduct)
            .loadImage(containerView.context,
                data.icon!!,
                containerView.findViewById(ViewIds.pvLoadingPicProduct))

        containerView.findViewById<MTextViewBold>(ViewIds.tvProductTitle).text = data.title
        containerView.findViewById<MTextView>(ViewIds.tvProductCategory).text = data.categoryName
        // operationsCount is also forced non-null at bind time; only its rate is shown.
        containerView.findViewById<MTextView>(ViewIds.tvProductPoint).text = data.operationsCount!!.rate


        containerView.findViewById<LinearLayout>(ViewIds.productLayout).setOnClickListener {
            (containerView.context as BaseFragment.FragmentNavigation).pushFragment(
                ServiceMarketFragment.newInstance(data.title!!,
                    data.id!!).apply {
                    this.setToolbarData(data.title)
                })
        }
    }

}
