/*
 * Binds an EventItem as a banner row that takes one of four forms: a horizontal list of banners,
 * an image slider, a single tappable image, or a plain background image. The list form feeds the
 * item's HomeBanner entries into one reused MoreAdapter, and BannersHolder renders each entry.
 * Taps on the slider and the single image go through openTarget, which pushes a HomeFragment or a
 * CategoryFragment through the host context's FragmentNavigation.
 */
package ir.braderio.teentaak.Controller.Adapter.Banner

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.main.AppConfig
import app.main.core.R
import app.settings.MainViewHolder
import app.home.HomeFragment
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.View.Fragment.Content.CategoryFragment
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BannerView
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid

class BannersAdapter(containerView: View) : MoreViewHolder<EventItem>(containerView) {
    /**
     * The adapter is built on first use in the list branch and then kept for every later bind of
     * this holder, so rows that never use that form don't create one.
     */
    private val bannerAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem(R.layout.row_banner, BannersHolder::class.java))
            attachTo(containerView.findViewById<RecyclerView>(R.id.category_list))
        }
    }

    // The display type decides which of the four banner views is shown.
    override fun bindData(f: EventItem, payloads: List<Any>) {
        // Each branch sets the visibility of all four views because the holder is recycled, so
        // whatever the previous item showed is always overridden.
        when (f.display) {
            "more_than_one_banner" -> {
                Utils.show(false, containerView.findViewById<CardView>(R.id.cv_category_banner_row))
                Utils.show(true, containerView.findViewById<RecyclerView>(R.id.category_list))
                Utils.show(false, containerView.findViewById<CardView>(R.id.cv_category_pic))
                Utils.show(false, containerView.findViewById<AppCompatImageView>(R.id.imv_banner))

                bannerAdapter.apply {
                    // The reused adapter is emptied before this item's banners are loaded, so
                    // entries from an earlier bind are not carried into this one.
                    removeAllData()
                    containerView.findViewById<RecyclerView>(R.id.category_list).adapter = this
                    // The adapter and layout manager are assigned again on every bind of this
                    // branch, replacing whatever the list held before.
                    containerView.findViewById<RecyclerView>(R.id.category_list).layoutManager = RtlGrid(containerView.context, 1, RecyclerView.HORIZONTAL, false)
                    f.banners.run {
                        loadData(f.banners)
                    }
                }
            }

            "slider_banner" -> {
                Utils.show(true, containerView.findViewById<CardView>(R.id.cv_category_banner_row))
                Utils.show(false, containerView.findViewById<RecyclerView>(R.id.category_list))
                Utils.show(false, containerView.findViewById<CardView>(R.id.cv_category_pic))
                Utils.show(false, containerView.findViewById<AppCompatImageView>(R.id.imv_banner))
                val bannerList = f.banners
                val bannerImages =
                    ArrayList<String>()
                // Image URLs are collected in list order, so slide index i matches bannerList[i]
                // in the click handler below; a banner with a null image throws here at bind time.
                for (i in 0 until bannerList.size) {
                    bannerImages.add(bannerList[i].banner!!)
                }

                containerView.findViewById<BannerView>(R.id.banner_slider).apply {
                    setImagesUrl(bannerImages)
                    // it is the tapped slide's index. A missing page becomes an empty string, and
                    // openTarget's page branch calls toInt() on it, so connect "page" with an
                    // empty or non-numeric page throws NumberFormatException.
                    setOnItemClickListener {
                        openTarget(
                            bannerList[it].connect!!,
                            bannerList[it].title!!,
                            bannerList[it].page.orEmpty(),
                            bannerList[it].link.orEmpty()
                        )
                    }

                }
            }

            "one_banner" -> {
                Utils.show(false, containerView.findViewById<CardView>(R.id.cv_category_banner_row))
                Utils.show(false, containerView.findViewById<RecyclerView>(R.id.category_list))
                Utils.show(true, containerView.findViewById<CardView>(R.id.cv_category_pic))
                Utils.show(false, containerView.findViewById<AppCompatImageView>(R.id.imv_banner))
                // With an empty list the card is still shown, but its image and click are
                // cleared.
                if (f.banners.isNotEmpty()) {
                    // The banner URL goes through toString() rather than !!, so unlike the slider
                    // branch a null image URL does not throw here.
                    containerView.findViewById<AppCompatImageView>(R.id.imv_category).loadImageWithCallback(
                        containerView.context, f.banners[0].banner.toString()
                    )
                    containerView.findViewById<AppCompatImageView>(R.id.imv_category)
                        .setOnClickListener {
                            // The listener reads f.banners[0] when the tap happens, using the item
                            // captured at this bind.
                            openTarget(
                                f.banners[0].connect!!,
                                f.banners[0].title!!,
                                f.banners[0].page.orEmpty(),
                                f.banners[0].link.orEmpty()
                            )
                        }
                } else {
                    containerView.findViewById<AppCompatImageView>(R.id.imv_category).setImageDrawable(null)
                    containerView.findViewById<AppCompatImageView>(R.id.imv_category).setOnClickListener(null)
                }
            }

            else -> {
                // Fallback for any display value not matched above: only imv_banner is shown,
                // loaded from the item's background rather than from any banner.
                Utils.show(false, containerView.findViewById<CardView>(R.id.cv_category_banner_row))
                Utils.show(false, containerView.findViewById<RecyclerView>(R.id.category_list))
                Utils.show(false, containerView.findViewById<CardView>(R.id.cv_category_pic))
                Utils.show(true, containerView.findViewById<AppCompatImageView>(R.id.imv_banner))
                containerView.findViewById<AppCompatImageView>(R.id.imv_banner)
                    .loadImageWithCallback(containerView.context, f.background)
            }
        }
    }

    // Opens either an in-app page by its id or a category screen for a link.
    private fun openTarget(connectId: String, title: String, target: String, link: String) {
        // Callers unwrap connect and title with !! first, so a null in either throws; page and
        // link fall back to empty. Other connect values do nothing.
        when (connectId) {
            "page" ->
                (containerView.context as BaseFragment.FragmentNavigation).pushFragment(HomeFragment.newInstance(target.toInt(),"", AppConfig.ApiConfig.getServiceId())
                    .apply { setToolbarData(title, MainViewHolder.instance.iconSearch!!) })

            "link" ->
                (containerView.context as BaseFragment.FragmentNavigation).pushFragment(
                    CategoryFragment.create(EventItem().also { it.link = link }).apply {
                        // The link branch wraps only the link in a new EventItem, so
                        // CategoryFragment gets none of the tapped banner's other fields.
                        // iconSearch is unwrapped, so MainViewHolder.instance must already hold a
                        // search icon when this runs.
                        setToolbarData(title, MainViewHolder.instance.iconSearch!!)
                    }
                )
        }
    }
}
