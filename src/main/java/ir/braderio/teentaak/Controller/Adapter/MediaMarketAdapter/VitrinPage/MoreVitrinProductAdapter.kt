/*
 * Fills a product card in a "more" list from a BaseProduct: it loads the thumbnail with a progress
 * indicator, applies an optional gradient overlay, and sets the title, category and rate. A tap
 * hands the product, its vitrine and id, and the context to AgeFormatter.openProduct. The other
 * product holders shown here follow the same steps and differ only in which overlay view gets the
 * gradient.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.VitrinPage

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Model.catalog.BaseProduct
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class MoreVitrinProductAdapter(override val containerView: View) : MoreViewHolder<BaseProduct>(containerView) {

    override fun bindData(data: BaseProduct, payloads: List<Any>) {

        val img=containerView .findViewById<AppCompatImageView>(ViewIds.imv_product)
        val context = containerView.context
        // If thumbnail is null, the !! throws during binding, before any text is set.
        img.loadImage(context, data.thumbnail!!, containerView.findViewById<ProgressView>(ViewIds.pv_loading_pic_product))

        // The gradient is applied only when settings, its thumbnail and that thumbnail's gradient
        // are all non-null; if any is missing, the overlay view is left untouched.
        data.settings?.let { settings->
            settings.thumbnail?.let { th->
                th.gradient?.applyBackground(containerView.findViewById(ViewIds.imvProductMoreFilter))
            }
        }

        containerView.findViewById<TextView>(ViewIds.tv_product_title).text=data.title
        containerView.findViewById<TextView>(ViewIds.tv_product_category).text=data.category
        // If logs is null, binding throws here, after the image, title and category have already
        // been set.
        containerView.findViewById<TextView>(ViewIds.tv_product_point).text=data.logs!!.rate

        containerView.findViewById<LinearLayout>(ViewIds.ll_product).setOnClickListener {
            AgeFormatter.openProduct(data.vitrine,data.id,data,context)
        }

    }
}
