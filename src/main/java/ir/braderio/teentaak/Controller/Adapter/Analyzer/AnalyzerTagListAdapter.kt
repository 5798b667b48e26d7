/*
 * Fills a tag row with its title and, on tap, opens AnalyzerFragment for just that tag. The tag's
 * id goes in as a one-element list, and the tag title is used as the toolbar text.
 */
package ir.braderio.teentaak.Controller.Adapter.Analyzer

import android.view.View
import android.widget.RelativeLayout
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment.FragmentNavigation
import ir.braderio.teentaak.Model.TitledId
import ir.braderio.teentaak.View.Fragment.Content.Analyzer.AnalyzerFragment
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class AnalyzerTagListAdapter(containerView: View) : MoreViewHolder<TitledId>(containerView){
    override fun bindData(data: TitledId, payloads: List<Any>) {
        try {

            val title = containerView.findViewById<MTextViewBold>(ViewIds.tv_tag_analysis)
            title.text=data.title

            // The listener body runs later, outside the try, so a null id or a context that does
            // not implement FragmentNavigation throws at tap time, not during binding.
            containerView.findViewById<RelativeLayout>(ViewIds.rl_tag_analysis).setOnClickListener {
                // A tag with id 5 becomes the list [5].
                val tags : ArrayList<Int> = arrayListOf()
                tags.add(data.id!!)

                (containerView.context as FragmentNavigation)
                    .pushFragment(AnalyzerFragment.newInstance(tags)
                        .apply { setToolbarData(data.title) }
                    )
            }

        } catch (e:Exception){
            e.printStackTrace()
        }
    }

}
