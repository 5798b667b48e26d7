/*
 * Shows a TitledId's title in a list row and, when the row layout is tapped, pushes an
 * AnalyzerFragment built from a one-element list holding the item's id, with the title on its
 * toolbar.
 */
package ir.braderio.teentaak.Controller.Adapter.Analyzer

import android.view.View
import android.widget.RelativeLayout
import app.main.core.R
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.TitledId
import ir.braderio.teentaak.View.Fragment.Content.Analyzer.AnalyzerFragment
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class TagHolder(containerView: View) : MoreViewHolder<TitledId>(containerView) {

    override fun bindData(f: TitledId, payloads: List<Any>) {
        val tvTitle = containerView.findViewById<MTextViewBold>(R.id.tv_tag_analysis)
        tvTitle.text = f.title

        containerView.findViewById<RelativeLayout>(R.id.rl_tag_analysis).setOnClickListener {
            // The id is unwrapped only when the row is tapped, so a null id throws then rather
            // than at bind; the context must implement FragmentNavigation for the cast to succeed.
            val ids = arrayListOf(f.id!!)
            (containerView.context as BaseFragment.FragmentNavigation)
                .pushFragment(AnalyzerFragment.newInstance(
                    ids
                ).apply { setToolbar(f.title) })
        }

    }
}
