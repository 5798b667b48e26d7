/*
 * Fills an analysis row: the icon loads with its own progress view, then title, category and the
 * rate from the analysis logs fill three text views. Tapping opens AnalysisDetailFragment for the
 * analysis id, with the title as toolbar text. Nothing is wrapped in try, so a row whose icon or
 * logs are null fails during binding.
 */
package ir.braderio.teentaak.Controller.Adapter.Analyzer

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment.FragmentNavigation
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Model.Category
import ir.braderio.teentaak.View.Fragment.Content.Analyzer.AnalysisDetailFragment
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.ProgressView

class MoreAnalyzerAdapter(containerView: View) : MoreViewHolder<Category>(containerView) {
    override fun bindData(data: Category, payloads: List<Any>) {

        // icon must be non-null; otherwise binding throws before any text is set.
        containerView.findViewById<AppCompatImageView>(ViewIds.imv_analysis)
            .loadImage(
                containerView.context,
                data.icon!!,
                containerView.findViewById<ProgressView>(ViewIds.pv_loading_pic_analysis)
            )

        containerView.findViewById<MTextViewBold>(ViewIds.tv_analysis_title).text = data.title
        containerView.findViewById<MTextView>(ViewIds.tv_analysis_category).text = data.category
        // logs must be non-null even though only its rate is shown here.
        containerView.findViewById<MTextView>(ViewIds.tv_analysis_point).text = data.logs!!.rate

        // The id is checked only when the row is tapped, so a null id lets the row display but
        // makes the tap throw.
        containerView.findViewById<LinearLayout>(ViewIds.ll_analysis).setOnClickListener {
            (containerView.context as FragmentNavigation)
                .pushFragment(
                    AnalysisDetailFragment.newInstance(data.id!!)
                        .apply { setToolbarData(data.title) }
                )
        }
    }

}
