package ir.braderio.teentaak.Controller.Adapter.Score

import android.view.View
import app.main.ViewIds
import ir.braderio.teentaak.Model.SourceInfo
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

/**
 * One score the user earned in a program: what earned it, its kind, the points and the date.
 */
class ProgramScoreAdapter(containerView: View) : MoreViewHolder<SourceInfo>(containerView) {
    override fun bindData(data: SourceInfo, payloads: List<Any>) {
        containerView.findViewById<MTextViewBold>(ViewIds.tv_program_score_source).text = data.sourceName
        containerView.findViewById<MTextView>(ViewIds.tv_program_score_type).text = data.sourceTypeName
        containerView.findViewById<MTextViewBold>(ViewIds.tv_program_score_point).text = data.score
        containerView.findViewById<MTextView>(ViewIds.tv_program_score_date).text = data.created
    }
}
