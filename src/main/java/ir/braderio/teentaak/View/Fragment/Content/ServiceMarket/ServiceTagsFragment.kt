/*
 * Shows a list of service tags in a two-column grid. The tags arrive as a serialized argument, are
 * copied into a list, and are rendered by MoreAdapter using the ServiceTagListAdapter item type.
 * newInstance must build the fragment so the tag argument is present when onInitView runs.
 */
package ir.braderio.teentaak.View.Fragment.Content.ServiceMarket

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.LayoutIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Adapter.ServiceMarket.ServiceTagListAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.IdName
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid

class ServiceTagsFragment : BaseFragment() {
    private lateinit var serviceTag: ArrayList<IdName>
    private var adapter: MoreAdapter = MoreAdapter()

    private fun readArguments() {
        val bundle = arguments
        if (bundle != null) {
            // Copies the deserialized list into a new ArrayList owned by this fragment; missing
            // arguments leave serviceTag unassigned, and the later loadData call throws.
            serviceTag = ArrayList(bundle.getSerializable("key_data") as ArrayList<IdName>)
        }
    }

    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_service_tags
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()
        requireView().findViewById<RecyclerView>(ViewIds.rc_tags_service).adapter = adapter
        // RtlGrid gets the context, 2, vertical orientation and false.
        requireView().findViewById<RecyclerView>(ViewIds.rc_tags_service).layoutManager = RtlGrid(
            requireContext(),
            2,
            LinearLayoutManager.VERTICAL,
            false
        )
        // The item layout and holder class are registered before data is loaded so each tag has a
        // view type to bind to.
        adapter.register(
            RegisterItem(
                LayoutIds.item_service_tag,
                ServiceTagListAdapter::class.java
            )
        )
        adapter.startAnimPosition(1)
        // Clearing first makes a repeated onInitView replace the tags instead of appending a
        // second copy.
        adapter.removeAllData()
        adapter.loadData(serviceTag)
        adapter.attachTo(requireView().findViewById<RecyclerView>(ViewIds.rc_tags_service))
    }

    companion object {
        fun newInstance(tags: List<IdName>): ServiceTagsFragment {
            val args = Bundle()
            // The list is wrapped in an ArrayList because putSerializable needs a Serializable
            // value, and a plain List type does not guarantee one.
            args.putSerializable("key_data", ArrayList(tags))
            val fragment = ServiceTagsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
