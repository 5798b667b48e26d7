/*
 * Lists complaints fetched through ComplainsRepo in a MoreAdapter bound to the complaints
 * RecyclerView. onInitView reads the EventItem argument, wires the list, the pull-to-refresh and
 * the new-complaint button, then starts the first load. Each later load comes from a pull.
 * loadComplains runs the repo call in the view's lifecycle scope, and the callback's setLoading,
 * onError and onSuccess drive the spinner, show a message or replace the list. Each callback
 * reaches views through view, so one that comes with no view leaves the screen alone.
 */
package ir.braderio.teentaak.View.Fragment.Drawer

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.data.common.BaseRepo
import app.data.common.BaseResponseModel
import app.data.common.CustomResult
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.media.repository.ComplainsRepo
import ir.braderio.teentaak.Controller.Adapter.Complains.ComplainsAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.Complains
import ir.braderio.teentaak.Model.EventItem
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/**
 * The user's complaints with the replies they got, with pull to refresh; the new-complaint button
 * opens InsertCommentFragment for the same tile.
 */
class DrawerFragment : BaseFragment() {

    /**
     * Set in onInitView from the key_data argument, which only newInstance puts there.
     */
    private lateinit var eventData: EventItem
    private val complainsRepo by inject<ComplainsRepo>()
    /**
     * One adapter for the fragment's life: attached to the list once, then cleared and refilled by
     * every load.
     */
    private val adapter = MoreAdapter()

    override fun getLayoutId2(): Int = LayoutIds.fragment_drawer

    override fun onInitView(savedInstanceState: Bundle?) {
        eventData = requireArguments().getSerializable("key_data") as EventItem
        requireView().findViewById<RecyclerView>(ViewIds.rc_complains).layoutManager =
            LinearLayoutManager(requireContext())
        // Registers item_complain rows, bound by ComplainsAdapter, before the adapter is attached
        // and given data.
        adapter.register(RegisterItem(LayoutIds.item_complain, ComplainsAdapter::class.java))
        adapter.attachTo(requireView().findViewById(ViewIds.rc_complains))
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_complains).setOnRefreshListener { loadComplains() }
        requireView().findViewById<View>(ViewIds.btn_new_complain).setOnClickListener {
            // The new-complaint screen gets the same EventItem, so the complaint is sent for the
            // same tile.
            fragmentNavigation.pushFragment(
                InsertCommentFragment.newInstance(eventData).apply { setToolbarData(eventData.title) }
            )
        }
        loadComplains()
    }

    private fun loadComplains() {
        // Scoped to the view's lifecycle, so the coroutine is cancelled when the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            complainsRepo.getComplains(object : BaseRepo.ApiCallback<BaseResponseModel<Complains>> {
                override fun setLoading(loading: Boolean) {
                    Utils.show(loading, view?.findViewById(ViewIds.pv_complains_loading))
                    // Only the end of a load clears the pull indicator; the start of a load leaves
                    // it as it is.
                    if (!loading) view?.findViewById<SwipeRefreshLayout>(ViewIds.refresh_complains)?.isRefreshing = false
                }

                override fun onError(errorMessage: CustomResult.ErrorMessage?) {
                    if (view == null) return
                    Utils.showMessage(
                        requireActivity(),
                        errorMessage?.message ?: getString(StringIds.server_error),
                        "",
                        getString(StringIds.ok)
                    )
                }

                override fun onSuccess(data: BaseResponseModel<Complains>) {
                    val root = view ?: return
                    // A missing body or list counts as empty: data.data null gives an empty list,
                    // which clears the rows and shows the empty view.
                    val complains = data.data?.complainInfo ?: arrayListOf()
                    // Clearing first makes a refresh replace the rows rather than append to them.
                    adapter.removeAllData()
                    adapter.loadData(complains)
                    Utils.show(complains.isEmpty(), root.findViewById(ViewIds.empty_complains_data))
                }
            })
        }
    }

    companion object {
        /**
         * Stores the EventItem under the same key that onInitView reads back.
         */
        fun newInstance(eventData: EventItem): DrawerFragment = DrawerFragment().apply {
            arguments = Bundle().apply { putSerializable("key_data", eventData) }
        }
    }
}
