/*
 * Fills a home banner with its image and a loading progress view, and on tap chooses a screen from
 * the banner's connect value. The four cases are an analysis detail, an analyzer filtered by the
 * banner's tags, a category analyzer for one category, or a category screen built from the link.
 * Each opened screen gets the banner title as toolbar text. Nothing here is wrapped in try, so
 * null values surface as exceptions.
 */
package ir.braderio.teentaak.Controller.Adapter.Analyzer

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment.FragmentNavigation
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.Model.HomeBanner
import ir.braderio.teentaak.View.Fragment.Content.CategoryFragment
import ir.braderio.teentaak.View.Fragment.Content.Analyzer.AnalysisDetailFragment
import ir.braderio.teentaak.View.Fragment.Content.Analyzer.AnalyzerFragment
import ir.braderio.teentaak.View.Fragment.Content.Analyzer.CategoryAnalyzerFragment
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.ProgressView

class BannersHolder(containerView: View) : MoreViewHolder<HomeBanner>(containerView) {
    override fun bindData(data: HomeBanner, payloads: List<Any>) {

        // A null banner throws while the row is being bound, not when it is tapped.
        containerView.findViewById<AppCompatImageView>(ViewIds.imv_service_banner)
            .loadImage(
                containerView.context,
                data.banner!!,
                containerView.findViewById<ProgressView>(ViewIds.pv_loading_service_banner)
            )

        containerView.findViewById<LinearLayout>(ViewIds.ll_service_banner).setOnClickListener {
            // Matching is exact and case-sensitive; any other value, including null, matches no
            // branch and the tap does nothing.
            when (data.connect) {
                "template" -> {
                    (containerView.context as FragmentNavigation)
                        .pushFragment(AnalysisDetailFragment.newInstance(data.analysis!!).apply { setToolbarData(data.title) })
                }
                "tags" -> {
                    // Tag ids are copied in their original order, so tags with ids 3 and 7 give
                    // [3, 7]. An empty tags list still pushes the fragment with an empty list.
                    val tags : ArrayList<Int> = arrayListOf()
                    for (j in data.tags.indices){
                        // Any tag with a null id stops the tap with an exception before
                        // navigation.
                        tags.add(data.tags[j].id!!)
                    }
                    (containerView.context as FragmentNavigation)
                        .pushFragment(AnalyzerFragment.newInstance(tags).apply { setToolbarData(data.title) })
                }

                "category" -> {

                    val categories : ArrayList<Int> = arrayListOf()
                    // The single category id is passed through toInt(); a null categoryId throws
                    // here on tap.
                    categories.add(data.categoryId!!.toInt())

                    (containerView.context as FragmentNavigation)
                        .pushFragment(CategoryAnalyzerFragment.newInstance(categories).apply { setToolbarData(data.title) })
                }

                "link" -> {
                    // An event with default values that only carries the banner's link
                    val event = EventItem()
                    // A null link throws on click.
                    event.link = data.link!!
                    (containerView.context as FragmentNavigation)
                        .pushFragment(CategoryFragment.create(event).apply { setToolbarData(data.title) })
                }
            }
        }

    }

}
