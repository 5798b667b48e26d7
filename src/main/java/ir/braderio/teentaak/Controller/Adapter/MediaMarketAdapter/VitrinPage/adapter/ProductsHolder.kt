/*
 * Binds a BaseProduct into a product row through view binding. It shows the thumbnail with a
 * loading placeholder, the title, the category and the rating text, and adds a gradient overlay
 * once an EventItem config is set. Tapping the row opens the product through
 * AgeFormatter.openProduct.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.VitrinPage.adapter

import android.view.View
import app.main.databinding.RowVitrinProductBinding
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.Model.catalog.BaseProduct
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class ProductsHolder(containerView: View) : MoreViewHolder<BaseProduct>(containerView) {
    private var config: EventItem? = null
    /**
     * Bound once per holder from the container view, so each bindData call reuses the same views.
     */
    private val mBinding = RowVitrinProductBinding.bind(containerView)

    override fun bindData(data: BaseProduct, payloads: List<Any>) {
        mBinding.imvProduct.loadImageWithPlaceHolder(containerView.context, data.thumbnail!!, mBinding.pvLoadingPicProduct)
        mBinding.tvProductTitle.text = data.title
        mBinding.tvProductCategory.text = data.category
        // Both thumbnail and logs are asserted non-null, so a product missing either throws during
        // binding.
        mBinding.tvProductPoint.text = data.logs!!.rate
        config?.let {
            it.gradient?.applyBackground(mBinding.imvProductFilter)
        }
        mBinding.layoutProduct.setOnClickListener {
            AgeFormatter.openProduct(data.vitrine, data.id, data, containerView.context)
        }
    }

    override fun onConfigData(data: Any) {
        config = (data as EventItem)

    }

}
