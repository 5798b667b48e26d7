/*
 * Binds one analysis Category into a row of the vertical list, using the _vertical view ids for
 * the icon, title, category name and rate text. Tapping the row opens AnalysisDetailFragment for
 * the category's id through the hosting context.
 */
package ir.braderio.teentaak.Controller.Adapter.Analyzer

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Model.Category
import ir.braderio.teentaak.View.Fragment.Content.Analyzer.AnalysisDetailFragment
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.ProgressView
import app.main.ViewIds

/**
 * Holder for vertical analysis rows; it finds every view from containerView on each bind.
 */
class AnalysisVerticalHolder(
    containerView: View
) : MoreViewHolder<Category>(containerView) {

    override fun bindData(data: Category, payloads: List<Any>) {

        // The icon path is force-unwrapped, so binding a Category whose icon is null throws.
        loadImage(
            containerView.findViewById<AppCompatImageView>(ViewIds.imv_analysis_vertical),
            containerView.context,
            data.icon!!,
            containerView.findViewById<ProgressView>(ViewIds.pv_loading_pic_analysis_vertical)
        )

        containerView.findViewById<MTextViewBold>(ViewIds.tv_analysis_vertical_title).text = data.title
        containerView.findViewById<MTextView>(ViewIds.tv_analysis_vertical_category).text = data.category
        // logs is force-unwrapped as well; its rate string fills the point view as is.
        containerView.findViewById<MTextView>(ViewIds.tv_analysis_vertical_point).text = data.logs!!.rate


        // The context has to implement BaseFragment.FragmentNavigation or the cast throws; the new
        // detail fragment gets the category id and, through setToolbarData, the title before it is
        // pushed.
        containerView.findViewById<LinearLayout>(ViewIds.ll_analysis_vertical).setOnClickListener {
            (containerView.context as BaseFragment.FragmentNavigation).pushFragment(
                AnalysisDetailFragment.newInstance(
                    data.id!!
                ).apply { setToolbarData(data.title) }
            )
        }

    }
}
