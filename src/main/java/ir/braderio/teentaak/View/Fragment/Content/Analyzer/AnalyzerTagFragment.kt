/*
 * Shows a two-column grid of TitledId tags, each bound by AnalyzerTagListAdapter; the list comes
 * only from the arguments set by newInstance and is loaded once the view exists.
 */
package ir.braderio.teentaak.View.Fragment.Content.Analyzer

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import app.main.LayoutIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Adapter.Analyzer.AnalyzerTagListAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.TitledId
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid

class AnalyzerTagFragment : BaseFragment() {

    private val adapter = MoreAdapter()

    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_analyzer_tags
    }

    override fun onInitView(view: Bundle?) {
        requireView().findViewById<RecyclerView>(ViewIds.rc_tags_analyzer).adapter = adapter
        requireView().findViewById<RecyclerView>(ViewIds.rc_tags_analyzer).layoutManager =
            RtlGrid(requireContext(), 2, RecyclerView.VERTICAL, false)

        adapter.register(RegisterItem(LayoutIds.item_analyzer_tag, AnalyzerTagListAdapter::class.java))
        adapter.startAnimPosition(1)

        // The adapter is a field and outlives the view, so it is emptied before the argument list
        // is loaded again.
        adapter.removeAllData()
        // Passes the stored ArrayList as it is; with no arguments the value is null.
        adapter.loadData(arguments?.getSerializable("key_data"))
        adapter.attachTo(requireView().findViewById(ViewIds.rc_tags_analyzer))

    }

    companion object {

        /** The list is kept in the arguments Bundle, so each instance shows its own, after a restore too. */
        fun newInstance(tagList: List<TitledId>): AnalyzerTagFragment {
            val fragmentFirst = AnalyzerTagFragment()
            val args = Bundle()
            // Copied into an ArrayList because putSerializable needs a Serializable and a List
            // parameter need not be one.
            args.putSerializable("key_data", ArrayList(tagList))
            fragmentFirst.arguments = args
            return fragmentFirst
        }
    }
}
