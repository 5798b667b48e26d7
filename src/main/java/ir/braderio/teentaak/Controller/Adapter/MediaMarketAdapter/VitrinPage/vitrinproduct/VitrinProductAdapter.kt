/*
 * Fills one vitrin page section row with its title and subtitle, then passes the item to one of
 * several section holders. The holder is chosen by matching the item's itemType against
 * ContentSource values, and each holder is built lazily the first time its section type is bound.
 * Every bind first hands the item to the shared DataLoader instance.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.VitrinPage.vitrinproduct

import android.view.View
import app.main.databinding.RowCategoryVitrinPageBinding
import app.model.types.ContentSource as VitrinSectionType
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Model.EventItem
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreViewHolder

// Binds one vitrin page section and hands its content to the holder for the section type
class VitrinProductAdapter(containerView: View) :
    MoreViewHolder<EventItem>(containerView)
{
    /**
     * Built once per holder. Only productHandler receives this binding; the other holders take
     * itemView.
     */
    private val mBinding = RowCategoryVitrinPageBinding.bind(containerView)

    // Section holders, created on first use
    private val productHandler by lazy { VitrinProductHolder(mBinding) }
    /**
     * Lazy creation means a row that is reused across section types can end up holding several of
     * these holders.
     */
    private val bannerHandler by lazy { VitrinProductViewHolder(itemView) }
    private val staticDetailHandler by lazy { CategoryVisibilityHolder(itemView) }
    private val categoryHandler by lazy { CategoryItemHolder(itemView) }
    private val productDetailHandler by lazy { SingleProductViewHolder(itemView) }
    private val fallbackHandler by lazy { HiddenCategoryHolder(itemView) }

    override fun bindData(data: EventItem, payloads: List<Any>) {
        DataLoader.getInstance().setVitrinItem(data)

        mBinding.apply {

            categoryTitle.text=data.title
            categorySubTitle.text=data.subTitle
            // Trimming makes a blank subtitle such as "  " count as empty. The explicit show(true)
            // branch restores visibility if an earlier bind of this row had hidden it.
            if (data.subTitle.trim().isEmpty()){
                Utils.show(false,categorySubTitle)
            } else {
                Utils.show(true,categorySubTitle)
            }

            // static_detail calls showTitleOnly without passing the item. Any itemType that
            // matches none of these values goes to fallbackHandler.hideAllViews().
            when (data.itemType)
            {
                VitrinSectionType.products.value -> productHandler.bind(data)
                VitrinSectionType.banners.value -> bannerHandler.bind(data)

                VitrinSectionType.static_detail.value ->
                    staticDetailHandler.showTitleOnly()
                VitrinSectionType.categories.value ->
                    categoryHandler.bind(data)

                VitrinSectionType.product.value ->
                    productDetailHandler.bind(data)
                else -> fallbackHandler.hideAllViews()
            }
        }

    }



}
