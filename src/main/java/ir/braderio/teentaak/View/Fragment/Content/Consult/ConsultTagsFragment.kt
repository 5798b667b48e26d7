/*
 * Shows a list of tags, handed over through the fragment arguments, in a two-column right-to-left
 * grid. newInstance stores the list under "key_data". onInitView first reads it back into tags
 * through readArguments, then builds the recycler, registers the tag item layout with its adapter
 * and loads the tags.
 */
package ir.braderio.teentaak.View.Fragment.Content.Consult

import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import ir.braderio.teentaak.Controller.Adapter.Consult.ConsultTagListAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.NamedItem as ConsultantTag
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid

import app.main.LayoutIds
import app.main.ViewIds

class ConsultTagsFragment : BaseFragment() {
    /**
     * Assigned only in readArguments, and only when arguments exist, so the fragment must be built
     * through newInstance before onInitView reaches loadData.
     */
    lateinit var tags: List<ConsultantTag>
    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_consult_tags
    }

    private val moreAdapter = MoreAdapter()

    private fun readArguments() {
        arguments?.run {
            // Copies into a fresh ArrayList so tags does not hold the instance taken from the
            // Bundle.
            tags = ArrayList(this.getSerializable("key_data") as ArrayList<ConsultantTag>)
        }

    }

    override fun onInitView(bundle: Bundle?) {
        readArguments()
        val recycler: RecyclerView = requireView().findViewById(ViewIds.rc_tags_consult)
        recycler.adapter = moreAdapter
        recycler.layoutManager = RtlGrid(requireContext(), 2, RecyclerView.VERTICAL, false)
        moreAdapter.register(
            RegisterItem(
                LayoutIds.item_consult_tag, ConsultTagListAdapter::class.java
            )
        )
        moreAdapter.startAnimPosition(+1)
        // Clearing before loadData keeps a second onInitView on the same field adapter from
        // showing every tag twice.
        moreAdapter.removeAllData()
        moreAdapter.loadData(tags)
        moreAdapter.attachTo(requireView().findViewById(ViewIds.rc_tags_consult))
    }


    companion object {
        fun newInstance(tagList: List<ConsultantTag>): ConsultTagsFragment {
            val args = Bundle()
            // Copying into an ArrayList gives putSerializable a serializable type, whatever List
            // implementation the caller passed.
            val list = ArrayList(tagList)
            args.putSerializable("key_data", list)
            val fragment = ConsultTagsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
