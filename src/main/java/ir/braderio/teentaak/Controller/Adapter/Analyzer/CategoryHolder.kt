/*
 * Fills a category tile with its title and picture, and on tap opens CategoryAnalyzerFragment for
 * that category. The id goes in as a one-element list, and the title is used as toolbar text. The
 * picture's visibility follows whether its string form is empty.
 */
package ir.braderio.teentaak.Controller.Adapter.Analyzer

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment.FragmentNavigation
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Model.TitledPicture
import ir.braderio.teentaak.View.Fragment.Content.Analyzer.CategoryAnalyzerFragment
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class CategoryHolder(containerView: View) : MoreViewHolder<TitledPicture>(containerView) {
    override fun bindData(data: TitledPicture, payloads: List<Any>) {
        containerView.findViewById<MTextViewBold>(ViewIds.tv_category_analysis).text = data.title

        // If pic is null, Kotlin's toString() gives the text "null", which is not empty, so the
        // view counts as having an image.
        val image = data.pic.toString()
        // The load is started before visibility is decided, so even an empty string reaches the
        // loader.
        containerView.findViewById<AppCompatImageView>(ViewIds.img_category_analysis).loadImageWithCallback(containerView.context, image)
        Utils.show(image.isNotEmpty(), containerView.findViewById<AppCompatImageView>(ViewIds.img_category_analysis))

        containerView.findViewById<RelativeLayout>(ViewIds.rl_category_analysis).setOnClickListener {

            val categories : ArrayList<Int> = arrayListOf()
            // A null id throws only when the tile is tapped, since it is read inside the listener.
            categories.add(data.id!!)

            (containerView.context as FragmentNavigation)
                .pushFragment(CategoryAnalyzerFragment.newInstance(categories)
                    .apply { setToolbarData(data.title) }
                )
        }
    }

}
