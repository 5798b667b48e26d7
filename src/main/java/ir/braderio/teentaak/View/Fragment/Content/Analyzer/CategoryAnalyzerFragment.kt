/*
 * Shows a paged three-column grid of Category results for the list of category ids passed in
 * through the fragment arguments, with pull-to-refresh and load-more on scroll. The ids are read
 * in onCreate, and setupContent then builds the grid, then the scroll listener, then sends the
 * first request. A single Retrofit callback handles every response. Success hands the list to
 * showResults, while HTTP errors or server-reported failures go through endFailedLoad, which hides
 * the loaders and rolls back a page that was being fetched. Transport failures open an
 * ErrorFragment whose retry calls fetchData again.
 */
package ir.braderio.teentaak.View.Fragment.Content.Analyzer

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.AppConfig
import ir.braderio.teentaak.R
import ir.braderio.teentaak.Controller.Adapter.Analyzer.MoreAnalyzerAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Model.Category
import app.navigation.support.ErrorFragment
import app.data.common.BaseResponseModel
import app.settings.MainViewHolder
import app.settings.AppConfig as PageHelper
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RtlGrid
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CategoryAnalyzerFragment : BaseFragment() {
    companion object {
        /**
         * Stores the id list as a Serializable under "key_data", which readArguments casts back to
         * ArrayList<Int>.
         */
        fun newInstance(category: ArrayList<Int>): CategoryAnalyzerFragment {
            val bundle = Bundle()
            bundle.putSerializable("key_data", category)
            val fragment = CategoryAnalyzerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId2(): Int = R.layout.fragment_category_analyzer

    /**
     * One adapter serves the whole fragment; setupContent and the refresh listener empty it with
     * removeAllData before loading page 1 again.
     */
    private val adapter = MoreAdapter()
    /**
     * Stays empty when there are no arguments, in which case the request still goes out with "[]"
     * as the id text.
     */
    private var categoryIds: ArrayList<Int> = ArrayList()

    override fun onInitView(bundle: Bundle?) {
        setupContent()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Arguments are read here, before the view exists, so categoryIds is set by the time
        // setupContent sends the first request.
        readArguments()
    }

    private fun readArguments() {
        arguments?.let { extra ->
            categoryIds = extra.getSerializable("key_data") as ArrayList<Int>
        }
    }

    private fun setupRecycler() {
        val rcAnalyzer = requireView().findViewById<RecyclerView>(R.id.rc_analyzer)
        rcAnalyzer.adapter = adapter
        // setupEndless later passes this layout manager to the scroll listener, so this assignment
        // must come first.
        rcAnalyzer.layoutManager = RtlGrid(requireContext(), 3, RecyclerView.VERTICAL, false)
        adapter.register(RegisterItem(R.layout.item_analyzer, MoreAnalyzerAdapter::class.java))
        adapter.startAnimPosition(1)
        adapter.attachTo(rcAnalyzer)
    }

    /**
     * Every delivered page clears isLoading and hides the empty view. An empty first page shows
     * the empty view. An empty later page, for example page 4 with no items, sets isLoading back
     * to true and leaves currentPage at 4.
     */
    private fun showResults(list: List<Category>) {
        mEndless.isLoading = false
        Utils.show(false, view!!.findViewById<View>(R.id.analyzer_empty))
        if (list.isEmpty() && mEndless.currentPage == 1) {
            Utils.show(true, view!!.findViewById<View>(R.id.analyzer_empty))
            adapter.loadData(list)
            return
        }
        if (list.isEmpty()) mEndless.isLoading = true
        adapter.loadData(list)
    }

    private fun resetEndless() {
        mEndless.isLoading = false
        mEndless.currentPage = 1
    }

    /**
     * Rolls back only a page that onLoadMore had started. If page 3 was loading, currentPage drops
     * to 2 and the next scroll requests page 3 again. A failed first load or refresh leaves the
     * counter unchanged.
     */
    private fun endFailedLoad() {
        Utils.show(false, requireView().findViewById<View>(R.id.pv_analyzer))
        Utils.show(false, requireView().findViewById<ProgressView>(R.id.pvPagination))
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_analyzer).isRefreshing = false
        if (mEndless.isLoading) {
            mEndless.isLoading = false
            mEndless.currentPage -= 1
        }
    }

    private lateinit var mEndless: EndlessScrollListener
    private fun setupEndless() {
        val rcAnalyzer = requireView().findViewById<RecyclerView>(R.id.rc_analyzer)
        mEndless = object : EndlessScrollListener(rcAnalyzer.layoutManager!!) {
            // The page is advanced before fetchData, because fetchData reads currentPage when it
            // builds the request.
            override fun onLoadMore() {
                mEndless.isLoading = true
                mEndless.currentPage += 1
                Utils.show(true, requireView().findViewById<ProgressView>(R.id.pvPagination))
                fetchData()
            }

            override fun onFirstVisibleItemChanged(position: Int) {}
        }
        rcAnalyzer.addOnScrollListener(mEndless)
    }

    fun fetchData() {
        val apiService = ApiClient.apiService
        // The selected category ids are sent as a form field holding the list's text form.
        val categoryId: RequestBody =
            RequestBody.create(MultipartBody.FORM, categoryIds.toString())
        // Arguments are the ids, service id, page number and page size, in that order.
        apiService.getAnalyzerCategory(
            categoryId,
            AppConfig.ApiConfig.getServiceId(),
            mEndless.currentPage,
            PageHelper.getInstance().defaultLimit
        ).enqueue(

            object : Callback<BaseResponseModel<List<Category>>> {
                // Loader views and the page counter are left as they are, so the ErrorFragment
                // retry requests the same currentPage. Exceptions raised while showing it, such as
                // requireActivity on a detached fragment, are swallowed.
                override fun onFailure(call: Call<BaseResponseModel<List<Category>>>, t: Throwable) {
                    try {
                        if (!isVisible) return
                        ErrorFragment.show(MainViewHolder.containerId, requireActivity(),
                            getString(R.string.connection_error_message)) {
                            fetchData()
                        }
                    } catch (ignored: Exception) {
                    }
                }

                override fun onResponse(
                    call: Call<BaseResponseModel<List<Category>>>,
                    response: Response<BaseResponseModel<List<Category>>>
                ) {
                    // A response that arrives while the fragment is not visible is dropped, and
                    // loaders and paging state stay untouched.
                    if (!isVisible) return
                    if (!response.isSuccessful || response.body() == null) {
                        endFailedLoad()
                        return
                    }
                    try {
                        if (response.body()!!.success == 1) {
                            Utils.show(false, requireView().findViewById<View>(R.id.pv_analyzer))
                            Utils.show(false, requireView().findViewById<ProgressView>(R.id.pvPagination))
                            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_analyzer).isRefreshing = false
                            // When success is 1 but data is null, the method returns without
                            // calling showResults, so isLoading keeps its current value.
                            if (response.body()!!.data != null) {
                                showResults(response.body()!!.data!!)
                            } else return
                            return
                        }
                        // The error text is shown only when no page was loading. A null errors
                        // object throws and lands in the catch.
                        val paging = mEndless.isLoading
                        endFailedLoad()
                        if (!paging) {
                            Utils.showMessage(requireActivity(),
                                response.body()!!.errors!!.message.toString(),
                                "",
                                getString(R.string.ok))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }
        )
    }

    /**
     * The order matters. setupRecycler sets the layout manager that setupEndless needs, and
     * setupEndless initialises mEndless, which fetchData reads. Calling fetchData earlier would
     * hit an uninitialised lateinit.
     */
    fun setupContent() {
        adapter.removeAllData()
        Utils.show(true, requireView().findViewById<View>(R.id.pv_analyzer))
        setupRecycler()
        setupEndless()
        fetchData()
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_analyzer)
            .setOnRefreshListener {
                Utils.show(true, requireView().findViewById<View>(R.id.pv_analyzer))
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_analyzer)
                    .isRefreshing = true
                adapter.removeAllData()
                // Resetting to page 1 before fetchData makes the refresh request start the list
                // from the beginning.
                resetEndless()
                fetchData()
            }
    }

}
