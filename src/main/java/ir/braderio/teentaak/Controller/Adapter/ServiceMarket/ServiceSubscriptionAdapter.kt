/*
 * Fills a subscription plan card with its picture, title, description, period and price. The buy
 * button is wired to the base holder on every bind.
 */
package ir.braderio.teentaak.Controller.Adapter.ServiceMarket

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import app.main.ViewIds
import app.main.StringIds
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Model.Plan
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.ProgressView

class ServiceSubscriptionAdapter(containerView: View) : MoreViewHolder<Plan>(containerView) {
    override fun bindData(data: Plan, payloads: List<Any>) {
        // pic must be non-null. A null picture throws before any text is bound, because this
        // holder has no try/catch.
        containerView.findViewById<AppCompatImageView>(ViewIds.imv_subscription).loadImage(containerView.context,data.pic!!,containerView.findViewById<ProgressView>(ViewIds.pv_loading_subscription))
        containerView.findViewById<MTextViewBold>(ViewIds.tv_subscription_title).text=data.title
        containerView.findViewById<MTextView>(ViewIds.tv_subscription_desc).text=data.description
        // The period text is shown with a fixed suffix appended.
        containerView.findViewById<MTextViewBold>(ViewIds.tv_subscription_period).text=data.period + " روزه "
        // Price is compared as text, so only exactly "0" shows the free label. Any other value,
        // for example "150", is shown as "150 " followed by the currency string.
        if (data.price=="0"){
            containerView.findViewById<MTextView>(ViewIds.tv_subscription_price).text=containerView.context.getString(StringIds.free)
        }else{
            containerView.findViewById<MTextView>(ViewIds.tv_subscription_price).text=data.price + " " + containerView.context.getString(StringIds.currency)
        }


        // The buy button's tap is registered through the base holder rather than handled here.
        addOnClickListener(containerView.findViewById<View>(ViewIds.btnSubscribe))


    }
}
