/*
 * Fills one showcase row from an EventItem, choosing among three layouts by the item's display
 * value: an image slider, a single banner image, or a grid of banners. Each path switches the same
 * six child views on or off, so a view bound before with another layout is fully overwritten. A
 * banner click is routed by its connect value. Product targets go to AgeFormatter.openTarget.
 * Category and tag targets push a ProductFilterListFragment through the view's context cast to
 * BaseFragment.FragmentNavigation. The grid path reuses one lazily built MoreAdapter across binds.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.VitrinPage.vitrinproduct

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.main.R
import app.model.types.BannerLayout as BannerDisplay
import app.model.types.TargetKind as BannerTarget
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.VitrinPage.adapter.ProductsBannerHolder
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Model.HomeBanner as Banner
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.View.Fragment.Content.vitrin.ProductFilterListFragment
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BannerView
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid

/**
 * Wraps an already inflated row view and can be bound again with a different display type, because
 * every bind path resets the visibility of each toggled child.
 */
class VitrinProductViewHolder(itemView: View) {

    private val itemView: View = itemView

    /**
     * Built on first use only, so slider and single-banner binds never create it; it registers the
     * products_banner layout with ProductsBannerHolder and attaches to category_list.
     */
    private val adapter: MoreAdapter by lazy {
        MoreAdapter().apply {
            register(
                RegisterItem(
                    R.layout.products_banner,
                    ProductsBannerHolder::class.java
                )
            )

            attachTo(itemView.findViewById<RecyclerView>(R.id.category_list))
        }
    }

    /**
     * A display value matching none of the three cases changes nothing, leaving the view as it was
     * last bound.
     */
    fun bind(data: EventItem) {
        when (data.display) {
            BannerDisplay.slider_banner.value -> {
                bindSlider(data)
            }
            BannerDisplay.one_banner.value -> {
                bindOneBanner(data)
            }
            BannerDisplay.more_than_one_banner.value -> {
                bindMoreThanOneBanner(data)
            }
        }
    }

    /**
     * Uses every banner in m.banners, in order, as slider pages.
     */
    private fun bindSlider(m: EventItem) {

        // Hands the banner's vitrine flag, product id and the banner itself to
        // AgeFormatter.openTarget, which uses the row view's context.
        fun openBannerTarget(list: java.util.ArrayList<Banner>, i: Int) {
            val isVitrin = list[i].vitrine
            val productId = list[i].productId
            val banner = list[i]
            AgeFormatter.openTarget(isVitrin, productId, banner, itemView.context)
        }

        // Both vitrine and categoryId are forced non-null here, so a category banner without
        // either throws; the tag id list is passed empty.
        fun openCategoryBanner(list: java.util.ArrayList<Banner>, i: Int, m: EventItem) {
            val localList = ArrayList<Int>()
            val categoryFragment = ProductFilterListFragment.newInstance(
                list[i].vitrine!!,
                list[i].categoryId!!,
                "",
                "",
                localList
            )
            // The fragment gets the event title for its toolbar before it is pushed.
            categoryFragment.setToolbarData(m.title)
            (itemView.context as BaseFragment.FragmentNavigation).pushFragment(
                categoryFragment
            )
        }

        // Collects the id of every tag on the banner; a missing categoryId falls back to an empty
        // string, unlike the category path.
        fun openTagBanner(list: java.util.ArrayList<Banner>, i: Int, m: EventItem) {
            val localList = ArrayList<Int>()
            for (e in list[i].tags)
                localList.add(e.id!!)
            val tagFragment = ProductFilterListFragment.newInstance(
                list[i].vitrine!!,
                list[i].categoryId ?: "",
                "",
                "",
                localList
            )
            tagFragment.setToolbarData(m.title)
            (itemView.context as BaseFragment.FragmentNavigation).pushFragment(tagFragment)
        }

        // Acts only when serviceId is set; a connect value other than product, category or tags is
        // ignored.
        fun handleClick(list: java.util.ArrayList<Banner>, i: Int, m: EventItem) {
            if (list[i].serviceId != null)
                list[i].connect.apply {
                    when (this) {
                        BannerTarget.product.value -> {
                            openBannerTarget(list, i)
                        }
                        BannerTarget.category.value -> {
                            openCategoryBanner(list, i, m)
                        }
                        BannerTarget.tags.value -> {
                            openTagBanner(list, i, m)
                        }
                    }
                }
        }

        Utils.show(true, itemView.findViewById<LinearLayout>(R.id.layout_title))
        Utils.show(true, itemView.findViewById<CardView>(R.id.cv_category_banner_row))
        Utils.show(false, itemView.findViewById<RecyclerView>(R.id.category_list))
        Utils.show(false, itemView.findViewById<CardView>(R.id.cv_category_pic))
        Utils.show(false, itemView.findViewById<View>(R.id.single_product))
        Utils.show(false, itemView.findViewById<AppCompatImageView>(R.id.category_more))
        // The title is hidden only for an empty string or exactly one space, so " " hides it while
        // two spaces still show it.
        if (m.title.isEmpty() || m.title == " ") {
            Utils.show(false, itemView.findViewById<LinearLayout>(R.id.layout_title))
        }


        val list = m.banners
        val imglist = ArrayList<String>()
        // The URL list keeps the banner order, so the index the slider reports on click points at
        // the same entry in list; a null banner URL throws here.
        for (i in list.indices) {
            imglist.add(list[i].banner!!)
        }
        itemView.findViewById<BannerView>(R.id.slider_img).setImagesUrl(imglist)
        // The listener captures this bind's list and m, and a later bind replaces it.
        itemView.findViewById<BannerView>(R.id.slider_img).setOnItemClickListener(
            BannerView.OnItemClickListener { i ->
                handleClick(list, i, m)
            })

    }

    /**
     * Only banners[0] is ever shown or opened; any further banners are ignored.
     */
    private fun bindOneBanner(m: EventItem) {

        fun openCategory() {
            val list = ArrayList<Int>()
            val categoryFragment = ProductFilterListFragment.newInstance(
                m.banners[0].vitrine!!,
                m.banners[0].categoryId!!,
                "",
                "",
                list
            )
            categoryFragment.setToolbarData(m.title)
            (itemView.context as BaseFragment.FragmentNavigation).pushFragment(
                categoryFragment
            )
        }

        // Unlike the slider tag path, the category argument is always an empty string, whatever
        // categoryId the banner holds.
        fun openTags() {
            val tagLocalList = ArrayList<Int>()
            for (e in m.banners[0].tags)
                tagLocalList.add(e.id!!)
            val categoryFragment = ProductFilterListFragment.newInstance(
                m.banners[0].vitrine!!,
                "",
                "",
                "",
                tagLocalList
            )
            categoryFragment.setToolbarData(m.title)
            (itemView.context as BaseFragment.FragmentNavigation).pushFragment(
                categoryFragment
            )
        }

        fun handleClick() {
            // connect is compared through toString(), so a null connect becomes "null" and matches
            // no target.
            if (m.banners[0].connect.toString() == BannerTarget.product.value) {
                openBanner(m.banners, 0)
            } else if (m.banners[0].connect.toString() == BannerTarget.category.value) {
                openCategory()
            } else if (m.banners[0].connect.toString() == BannerTarget.tags.value) {
                openTags()
            }
        }

        // Everything but the single picture card is hidden, including the title, whatever m.title
        // holds.
        Utils.show(false, itemView.findViewById<LinearLayout>(R.id.layout_title))
        Utils.show(false, itemView.findViewById<RecyclerView>(R.id.category_list))
        Utils.show(false, itemView.findViewById<View>(R.id.single_product))
        Utils.show(true, itemView.findViewById<CardView>(R.id.cv_category_pic))
        Utils.show(false, itemView.findViewById<AppCompatImageView>(R.id.category_more))
        Utils.show(false, itemView.findViewById<CardView>(R.id.cv_category_banner_row))

        // With no banners, the image and click listener left by an earlier bind are cleared.
        // handleClick reads banners[0] only after this check has passed.
        if (m.banners.size > 0) {
            loadImageWithCallback(
                itemView.findViewById<AppCompatImageView>(R.id.imv_category),
                itemView.context,
                m.banners[0].banner.toString()
            )
            itemView.findViewById<AppCompatImageView>(R.id.imv_category).setOnClickListener {
                handleClick()
            }
        } else {
            itemView.findViewById<AppCompatImageView>(R.id.imv_category).setImageDrawable(null)
            itemView.findViewById<AppCompatImageView>(R.id.imv_category).setOnClickListener(null)
        }
    }

    /**
     * Shows the title and the category list and hides the other four views.
     */
    private fun bindMoreThanOneBanner(m: EventItem) {

        Utils.show(false, itemView.findViewById<CardView>(R.id.cv_category_banner_row))
        Utils.show(true, itemView.findViewById<RecyclerView>(R.id.category_list))
        Utils.show(false, itemView.findViewById<CardView>(R.id.cv_category_pic))
        Utils.show(true, itemView.findViewById<LinearLayout>(R.id.layout_title))
        Utils.show(false, itemView.findViewById<View>(R.id.single_product))
        Utils.show(false, itemView.findViewById<AppCompatImageView>(R.id.category_more))

        // Only an empty title hides the bar here; a single space, which the slider path hides,
        // stays visible.
        if (m.title.isEmpty()) {
            Utils.show(false, itemView.findViewById<LinearLayout>(R.id.layout_title))
        }

        // Old items from a previous bind are cleared before the new banners load, and the adapter
        // and a fresh RtlGrid layout manager are set on the list again on every bind.
        adapter.removeAllData()
        itemView.findViewById<RecyclerView>(R.id.category_list).adapter = adapter
        itemView.findViewById<RecyclerView>(R.id.category_list).layoutManager =
            RtlGrid(itemView.context, LinearLayout.VERTICAL, 0, false)
        // The event itself is handed to the adapter as config before its banners are loaded as
        // items.
        adapter.setConfigData(m)
        adapter.loadData(m.banners)
    }

    /**
     * Opens the product target for list[i] the same way the slider's product clicks do; it serves
     * the single-banner path.
     */
    private fun openBanner(list: ArrayList<Banner>, i: Int) {

        fun openBannerTarget(list: java.util.ArrayList<Banner>, i: Int) {
            val isVitrin = list[i].vitrine
            val productId = list[i].productId
            val banner = list[i]
            AgeFormatter.openTarget(isVitrin, productId, banner, itemView.context)
        }

        openBannerTarget(list, i)
    }
}
