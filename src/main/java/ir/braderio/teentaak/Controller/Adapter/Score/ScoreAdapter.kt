package ir.braderio.teentaak.Controller.Adapter.Score

import android.view.View
import app.main.ViewIds
import ir.braderio.teentaak.Model.ProgramInfo
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

/**
 * One program of the user's score list: its name and the user's points in it. A tap on the row
 * reaches ScoreFragment, which opens the program's score detail.
 */
class ScoreAdapter(containerView: View) : MoreViewHolder<ProgramInfo>(containerView) {
    override fun bindData(data: ProgramInfo, payloads: List<Any>) {
        containerView.findViewById<MTextViewBold>(ViewIds.tv_score_program).text = data.programName
        containerView.findViewById<MTextView>(ViewIds.tv_score_point).text = data.userPoint
        addOnClickListener(containerView.findViewById(ViewIds.score_item))
    }
}
