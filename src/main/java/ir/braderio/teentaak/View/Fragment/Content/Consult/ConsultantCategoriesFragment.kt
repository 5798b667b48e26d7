/*
 * Shows a paged, three-column grid of consultant categories for the tile id passed in the fragment
 * arguments. onCreate reads that id, and onInitView wires the adapter, the grid and the
 * endless-scroll listener, then requests page 1. Each response either appends items through
 * loadConsultants or rolls the page counter back through showLoadError, and a network failure
 * opens an ErrorFragment with a retry. setupRecycler must run before setupEndless, because the
 * listener takes the grid's layout manager, and setupEndless must run before fetchConsultants,
 * which reads endlessListener.currentPage.
 */
package ir.braderio.teentaak.View.Fragment.Content.Consult

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.AppConfig
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.data.common.BaseResponseModel
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder
import ir.braderio.teentaak.Model.UserSession
import ir.braderio.teentaak.Controller.Adapter.Consult.MoreConsultAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Model.ConsultantCategory
import ir.braderio.teentaak.data.remote.ApiInterface
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ConsultantCategoriesFragment : BaseFragment() {

    override fun getLayoutId2(): Int = LayoutIds.layoutConsultants
    private val adapter = MoreAdapter()
    private lateinit var endlessListener: EndlessScrollListener
    /**
     * Keeps its initial value when the arguments lack "tile_id", and is sent as-is with every page
     * request.
     */
    private var tileId = ""

    companion object {
        /**
         * The "tile_id" key written here is the one readTileId reads back in onCreate.
         */
        fun newInstance(tileId: String): ConsultantCategoriesFragment {
            val frag = ConsultantCategoriesFragment()
            val args = Bundle()
            args.putString("tile_id", tileId)
            frag.arguments = args
            return frag
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readTileId()
    }

    private fun readTileId() {
        arguments?.apply {
            // Overwrites tileId only when the key is present with a non-null value.
            getString("tile_id")?.let { tileId = it }
        }
    }

    override fun onInitView(view: Bundle?) {
        initView()
    }

    private fun setupRecycler() {
        requireView().findViewById<RecyclerView>(ViewIds.rcConsultants).adapter = adapter
        requireView().findViewById<RecyclerView>(ViewIds.rcConsultants).layoutManager =
            RtlGrid(requireContext(), 3, RecyclerView.VERTICAL, false)
        adapter.register(
            RegisterItem(
                LayoutIds.itemConsultant,
                MoreConsultAdapter::class.java
            )
        )
        adapter.startAnimPosition(1)
        adapter.attachTo(requireView().findViewById(ViewIds.rcConsultants))
    }

    /**
     * Clears isLoading first so scrolling can request the next page. An empty page 1 shows the
     * empty view and stops there. An empty later page sets isLoading back to true, so only
     * resetEndless or showLoadError clear it again. For example, an empty page 3 leaves
     * currentPage at 3 with isLoading true.
     */
    private fun loadConsultants(consultants: List<ConsultantCategory>) {
        endlessListener.isLoading = false
                if (consultants.isEmpty() && endlessListener.currentPage == 1) {
                    Utils.show(true, requireView().findViewById(ViewIds.consultantsEmpty))
                    adapter.loadData(consultants)
                    return
                }
                if (endlessListener.currentPage == 1) {
                    Utils.show(false, requireView().findViewById(ViewIds.consultantsEmpty))
                }
                if (consultants.isEmpty()) {
                    endlessListener.isLoading = true
                }
                adapter.loadData(consultants)
    }

    private fun showLoadError(message: String) {
        Utils.show(false, requireView().findViewById(ViewIds.pvConsultants))
        Utils.show(false, requireView().findViewById(ViewIds.pvPagination))
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refreshConsultants).isRefreshing = false
        // Rolls back a failed later page, so the next onLoadMore asks for it again: a failed page
        // 3 sets currentPage to 2, and the next increment returns it to 3. Page 1 is never
        // decremented.
        if (endlessListener.isLoading && endlessListener.currentPage > 1) {
            endlessListener.currentPage = endlessListener.currentPage - 1
        }
        endlessListener.isLoading = false
        Utils.showMessage(requireActivity(), message, "", getString(StringIds.ok))
    }

    private fun resetEndless() {
        endlessListener.isLoading = false
        endlessListener.currentPage = 1
    }

    private fun setupEndless() {
        // The non-null assertion relies on setupRecycler having already set the layout manager.
        endlessListener = object : EndlessScrollListener(requireView().findViewById<RecyclerView>(ViewIds.rcConsultants).layoutManager!!) {
            override fun onLoadMore() {
                // The page is incremented before fetchConsultants, because that call reads
                // currentPage for the request.
                endlessListener.isLoading = true
                endlessListener.currentPage = endlessListener.currentPage + 1
                Utils.show(true, requireView().findViewById(ViewIds.pvPagination))
                fetchConsultants()
            }

            override fun onFirstVisibleItemChanged(currentFirstVisibleItem: Int) {}
        }
        requireView().findViewById<RecyclerView>(ViewIds.rcConsultants)
            .addOnScrollListener(endlessListener)
    }

    fun fetchConsultants() {
        // Sends the thread count, tileId, the listener's current page and the default limit. The
        // callback below then decides whether the result is shown, appended or treated as an
        // error.
        val api: ApiInterface = ApiProvider.ApiClient.apiService
        api.getConsultants(
            AppConfig.threadCount,
            tileId,
            endlessListener.currentPage,
            app.settings.AppConfig.getInstance().defaultLimit
        ).enqueue(object : Callback<BaseResponseModel<List<ConsultantCategory>>> {
            override fun onFailure(
                call: Call<BaseResponseModel<List<ConsultantCategory>>>,
                t: Throwable
            ) {
                try {
                    // Skips the callback when the fragment is not visible, so requireActivity is
                    // never called on a fragment that is hidden or detached.
                    if (!isVisible) return
                    // The retry lambda calls fetchConsultants again with the same currentPage,
                    // because this path does not roll the page back or clear isLoading.
                    ErrorFragment.show(
                        MainViewHolder.instance.containerId,
                        requireActivity(),
                        getString(StringIds.connectionErrorMessage)
                    ) { fetchConsultants() }
                } catch (ex: Exception) {
                }
            }

            override fun onResponse(
                call: Call<BaseResponseModel<List<ConsultantCategory>>>,
                response: Response<BaseResponseModel<List<ConsultantCategory>>>
            ) {
                if (!isVisible) return
                // A non-2xx status or an empty body is reported with the generic connection
                // message, which also rolls back the page.
                if (response.isSuccessful && response.body() != null) {
                    try {
                        val body = response.body()!!
                        // Only success == 1 counts as success. A null data list hides the spinners
                        // but leaves isLoading unchanged.
                        if (body.success == 1) {
                            Utils.show(false, requireView().findViewById(ViewIds.pvConsultants))
                            Utils.show(false, requireView().findViewById(ViewIds.pvPagination))
                            requireView().findViewById<SwipeRefreshLayout>(ViewIds.refreshConsultants)
                                .isRefreshing = false
                            body.data?.let { consultants -> loadConsultants(consultants) }
                        } else {
                            // Server errors are shown for every page, and a failed page can be
                            // requested again.
                            showLoadError(body.errors!!.message.toString())
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                } else {
                    showLoadError(getString(StringIds.connectionErrorMessage))
                }
            }
        })
    }

    private fun initView() {
        // Clears the adapter before the first fetch, so a recreated view does not keep items from
        // earlier pages.
        adapter.removeAllData()
        Utils.show(true, requireView().findViewById(ViewIds.pvConsultants))
        setupRecycler()
        setupEndless()
        fetchConsultants()
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refreshConsultants)
            .setOnRefreshListener {
                        Utils.show(true, requireView().findViewById(ViewIds.pvConsultants))
                        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refreshConsultants).isRefreshing = true
                        adapter.removeAllData()
                        // The listener is reset to page 1 before fetching, so the refresh request
                        // asks for the first page and not the last one loaded.
                        resetEndless()
                        fetchConsultants()
                    }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
