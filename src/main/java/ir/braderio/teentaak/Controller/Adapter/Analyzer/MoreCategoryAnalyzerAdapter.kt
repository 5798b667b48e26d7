/*
 * Binds a category tile exactly as CategoryHolder does, using the same view ids, model type and
 * click target. It sets the title, loads the picture, sets visibility from whether the picture
 * string is empty, and on tap opens CategoryAnalyzerFragment with the id as a single-element list.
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

class MoreCategoryAnalyzerAdapter(containerView: View) : MoreViewHolder<TitledPicture>(containerView) {
    override fun bindData(data: TitledPicture, payloads: List<Any>) {
        containerView.findViewById<MTextViewBold>(ViewIds.tv_category_analysis).text = data.title

        // A null pic turns into the text "null" here, which passes the non-empty check below.
        val image = data.pic.toString()
        containerView.findViewById<AppCompatImageView>(ViewIds.img_category_analysis).loadImageWithCallback(containerView.context, image)
        // Visibility is based only on the string form, not on whether the earlier load call
        // succeeded.
        Utils.show(image.isNotEmpty(), containerView.findViewById<AppCompatImageView>(ViewIds.img_category_analysis))

        containerView.findViewById<RelativeLayout>(ViewIds.rl_category_analysis).setOnClickListener {

            val categories : ArrayList<Int> = arrayListOf()
            // A category with id 12 is sent as [12]; a null id throws when tapped.
            categories.add(data.id!!)

            (containerView.context as FragmentNavigation)
                .pushFragment(CategoryAnalyzerFragment.newInstance(categories)
                    .apply { setToolbarData(data.title) }
                )
        }
    }

}
