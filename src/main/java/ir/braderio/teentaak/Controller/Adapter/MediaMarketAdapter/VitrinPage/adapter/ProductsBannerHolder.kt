/*
 * Binds a HomeBanner into a clickable banner image and routes taps by the banner's connect string.
 * The image loads with a progress view as placeholder. The gradient overlay and both filter-list
 * routes take effect only after onConfigData has stored an EventItem. 'category' opens a filter
 * list by category id, 'tags' opens one filtered by tag ids, and 'product' passes the banner to
 * AgeFormatter.openProduct.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.VitrinPage.adapter

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.Model.HomeBanner
import ir.braderio.teentaak.View.Fragment.Content.vitrin.ProductFilterListFragment
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.ProgressView

class ProductsBannerHolder(containerView: View) : MoreViewHolder<HomeBanner>(containerView) {

    /**
     * Stays null until onConfigData runs; bindData reads it for the overlay, and the click
     * listener reads it again when tapped, so a config set after binding still enables navigation.
     */
    private var config: EventItem? = null
    override fun bindData(data: HomeBanner, payloads: List<Any>) {
        containerView.findViewById<AppCompatImageView>(ViewIds.imv_service_banner)
            .loadImageWithPlaceHolder(
                containerView.context,
                data.banner!!,
                containerView.findViewById<ProgressView>(ViewIds.pv_loading_service_banner)
            )
        config?.let {
            it.gradient?.applyBackground(containerView.findViewById<AppCompatImageView>(ViewIds.imvServiceBannerFilter))
        }
        containerView.findViewById<LinearLayout>(ViewIds.ll_service_banner).setOnClickListener {
            // Any other connect value, including null, makes the tap do nothing; the 'product'
            // route, unlike the other two, does not check config.
            when (data.connect) {
                "category" -> {
                    val filters = arrayListOf<Int>()
                    val navigation = containerView.context as BaseFragment.FragmentNavigation
                    if (config != null) {
                        val fragment = ProductFilterListFragment.newInstance(
                            data.vitrine!!, data.categoryId!!, "", "", filters
                        ).apply { setToolbarData(title = "") }
                        navigation.pushFragment(fragment)
                    }
                }
                "tags" -> {
                    val filters = arrayListOf<Int>()
                    // Collects each tag's id in order, e.g. tags with ids 4 and 9 give filters [4,
                    // 9]; a tag with a null id throws.
                    for (i in 0 until data.tags.size) {
                        filters.add(data.tags[i].id!!)
                    }
                    val navigation = containerView.context as BaseFragment.FragmentNavigation
                    if (config != null) {
                        val fragment = ProductFilterListFragment.newInstance(data.vitrine!!, "", "", "", filters).apply {
                            setToolbarData(title = "")
                        }
                        navigation.pushFragment(fragment)
                    }
                }
                "product" -> {
                    AgeFormatter.openProduct(data.vitrine, data.productId, data, containerView.context)
                }
            }
        }
    }

    override fun onConfigData(data: Any) {
        config = (data as EventItem)
    }

}
