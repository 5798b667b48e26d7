/*
 * Binds a HomeBanner to a banner row: its image loads into the banner view, and a tap routes by
 * the connect string. "service_market" opens a ServiceMarketFragment for serviceId, "category"
 * opens a CategoryServiceFragment for categoryId, and "tags" opens a ServicesByTagFragment for all
 * the tag ids. Any other connect value makes the tap do nothing.
 */
package ir.braderio.teentaak.Controller.Adapter.ServiceMarket

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Model.HomeBanner
import ir.braderio.teentaak.R
import app.settings.MainViewHolder as ToolbarIcons
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.CategoryServiceFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServicesByTagFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServiceMarketFragment
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class ProductsBannerHolder(containerView: View) : MoreViewHolder<HomeBanner>(containerView) {
    override fun bindData(f: HomeBanner, payloads: List<Any>) {
        containerView.findViewById<AppCompatImageView>(R.id.imv_service_banner).apply {
            loadImage(
                containerView.context,
                f.banner!!,
                containerView.findViewById(R.id.pv_loading_service_banner)
            )
        }

        // Opens the screen the banner links to, chosen by its connect type
        containerView.findViewById<LinearLayout>(R.id.ll_service_banner).setOnClickListener {
            // Each branch dereferences only the fields it uses, so serviceId, categoryId or the
            // tag ids need to be non-null only for the matching connect type.
            if (f.connect == "service_market") {
                val navigation = containerView.context as BaseFragment.FragmentNavigation
                var serviceMarketFragment =
                    ServiceMarketFragment.newInstance("", f.serviceId!!)
                // The fragment gets an empty name, but the banner title goes to the toolbar, so
                // title must be non-null here.
                serviceMarketFragment.setToolbar(f.title!!, arrayOf(ToolbarIcons.iconSettings!!, ToolbarIcons.iconCart!!, ToolbarIcons.iconHelp!!))
                navigation.pushFragment(
                    serviceMarketFragment
                )
            } else if (f.connect == "category") {
                (containerView.context as BaseFragment.FragmentNavigation).pushFragment(
                    CategoryServiceFragment.newInstance(
                        "",
                        f.categoryId!!,
                        "",
                        ""
                    ).apply {
                        // No name is passed for a category banner, so the toolbar text is blank.
                        setToolbarData("")
                    }
                )
            } else if (f.connect == "tags") {
                val mutableList: ArrayList<String> = arrayListOf<String>()
                // Collects each tag id as a string: tags with ids 5 and 9 give ["5", "9"], and an
                // empty tags list makes the range 0..-1 empty, so an empty list is passed.
                for (x in 0..f.tags.size.minus(1)) {
                    mutableList.add(f.tags.get(x).id!!.toString())
                }
                (containerView.context as BaseFragment.FragmentNavigation).pushFragment(
                    ServicesByTagFragment.newInstance("", mutableList).apply {
                        setToolbarData("")
                    })
            }
        }
    }

}
