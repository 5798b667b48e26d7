/*
 * Binds one HomeBanner inside the horizontal list built by BannersAdapter. It loads the banner
 * image into the row, passing the row's ProgressView along to loadImage. A tap on the row opens
 * the banner's target: a HomeFragment for the numeric page, or a CategoryFragment for the link.
 */
package ir.braderio.teentaak.Controller.Adapter.Banner

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import app.main.AppConfig
import app.main.core.R
import app.settings.MainViewHolder
import app.home.HomeFragment
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.Model.HomeBanner
import ir.braderio.teentaak.View.Fragment.Content.CategoryFragment
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.ProgressView

class BannersHolder(containerView: View) : MoreViewHolder<HomeBanner>(containerView) {
    override fun bindData(f: HomeBanner, payloads: List<Any>) {
        containerView.findViewById<AppCompatImageView>(R.id.imv_service_banner)
            .loadImage(containerView.context, f.banner!!,containerView.findViewById<ProgressView>(R.id.pv_loading_service_banner))
        containerView.findViewById<LinearLayout>(R.id.ll_main).setOnClickListener {
            // A connect value other than "page" or "link", including null, ignores the tap. For
            // "page", the page must be present and parse as an Int, and for "link" the link must
            // be non-null, or the tap throws.
            when (f.connect) {
                "page" ->
                    (containerView.context as BaseFragment.FragmentNavigation).pushFragment(
                        HomeFragment.newInstance(
                            f.page!!.toInt(),"",AppConfig.ApiConfig.getServiceId()
                        )
                            .apply { setToolbarData(f.title, MainViewHolder.instance.iconSearch!!) }
                    )

                "link" ->
                    (containerView.context as BaseFragment.FragmentNavigation).pushFragment(
                        CategoryFragment.create(EventItem().also { it.link=f.link!! }).apply {
                            setToolbarData(f.title, MainViewHolder.instance.iconSearch!!)
                        }
                    )
            }
        }
    }
}
