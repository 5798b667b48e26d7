/*
 * Loads the analyzer categories that belong to one category id and shows them in a list with
 * pull-to-refresh. onInitView calls refreshContent, which clears the adapter, shows the progress
 * view, wires up the RecyclerView and calls requestCategories. A response whose success flag is 1
 * hides every loading indicator and hands its data to updateList. Any other flag shows the
 * server's error message, and an HTTP error, empty body or network failure opens ErrorFragment,
 * whose retry calls requestCategories again. categoryId is read from the arguments in onCreate and
 * is sent with every request.
 */
package ir.braderio.teentaak.View.Fragment.Content.Analyzer

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.AppConfig
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.data.common.BaseResponseModel
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder
import ir.braderio.teentaak.Controller.Adapter.Analyzer.MoreCategoryAnalyzerAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Model.TitledPicture
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RtlGrid
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AnalyzerCategoriesFragment:BaseFragment() {
    /**
     * One MoreAdapter lives as long as the fragment. refreshContent and the refresh listener empty
     * it before each request.
     */
    private var adapter = MoreAdapter()

    /**
     * Sent as the second argument of every getAnalysisAllCategory call. It stays "" when no
     * argument was given.
     */
    private var categoryId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
    }

    private fun readArguments() {
        arguments?.let {
           // getString gives null when "key_id" is missing, and the elvis fallback turns that into
           // "".
           categoryId = it.getString("key_id") ?: ""
        }
    }

    companion object {

        /**
         * The id goes into the arguments bundle under "key_id", the key readArguments reads. The
         * framework keeps fragment arguments when it recreates the fragment.
         */
        fun newInstance(categoryId: String): AnalyzerCategoriesFragment {
            val bundle = Bundle()
            bundle.putString("key_id", categoryId)
            val fragment = AnalyzerCategoriesFragment()
            fragment.arguments = bundle
            return fragment
        }
    }



    override fun getLayoutId2() = LayoutIds.fragment_analyzer

    /**
     * Sets the adapter and layout manager on rc_analyzer, registers item_analyzer_category with
     * MoreCategoryAnalyzerAdapter, then attaches. refreshContent calls this every time it runs,
     * not only once.
     */
    private fun setupRecycler() {
        requireView().findViewById<RecyclerView>(ViewIds.rc_analyzer).adapter = adapter
        val manger = RtlGrid(requireContext(), 2, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(ViewIds.rc_analyzer).layoutManager = manger

        adapter.register(RegisterItem(LayoutIds.item_analyzer_category, MoreCategoryAnalyzerAdapter::class.java))
        adapter.startAnimPosition(1)
        adapter.attachTo(requireView().findViewById(ViewIds.rc_analyzer))
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onInitView(state: Bundle?) {
        refreshContent()
    }

     /**
      * Public so ErrorFragment's retry lambdas can call it again. Each call enqueues one request,
      * and its callback decides which of three outcomes the user sees.
      */
     fun requestCategories() {
        ApiClient.getApiService()
            .getAnalysisAllCategory(AppConfig.ApiConfig.getServiceId(),categoryId)
            .enqueue(object : Callback<BaseResponseModel<List<TitledPicture>>> {
                override fun onResponse(
                    call: Call<BaseResponseModel<List<TitledPicture>>>,
                    response: Response<BaseResponseModel<List<TitledPicture>>>
                ) {
                    // A response can arrive after the fragment has left the screen. Returning here
                    // keeps requireView from being called when there may be no view.
                    if (!isVisible) return
                    if (response.isSuccessful && response.body() != null) {
                        try {
                            response.body()?.let {
                                // A success flag of 1 is the only value that fills the list. Any
                                // other value hides the indicators and shows errors.message in a
                                // dialog.
                                if (it.success == 1) {
                                    Utils.show(false, requireView().findViewById<View>(ViewIds.pv_analyzer))
                                    Utils.show(false, requireView().findViewById<ProgressView>(ViewIds.pvPagination))
                                    requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_analyzer).isRefreshing =
                                        false
                                    // If data is null, updateList is skipped, and both the list
                                    // and the empty view stay as they were.
                                    it.data?.let { data -> updateList(data) }
                                } else {
                                    Utils.show(false, requireView().findViewById<View>(ViewIds.pv_analyzer))
                                    Utils.show(false, requireView().findViewById<ProgressView>(ViewIds.pvPagination))
                                    requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_analyzer).isRefreshing =
                                        false
                                    Utils.showMessage(
                                        requireActivity(),
                                        it.errors!!.message.toString(),
                                        "",
                                        getString(StringIds.ok)
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // Reached for a non-2xx status or a missing body. The indicators are
                        // hidden before the error screen is shown.
                        Utils.show(false, requireView().findViewById<View>(ViewIds.pv_analyzer))
                        Utils.show(false, requireView().findViewById<ProgressView>(ViewIds.pvPagination))
                        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_analyzer).isRefreshing = false
                        ErrorFragment.show(MainViewHolder.containerId, requireActivity(), getString(StringIds.connection_error_message)) {
                            requestCategories()
                        }
                    }
                }

                override fun onFailure(call: Call<BaseResponseModel<List<TitledPicture>>>, t: Throwable) {
                    try {
                        // The same visibility guard is used here. It sits inside the try, so
                        // anything thrown while showing the error screen is swallowed.
                        if (!isVisible) return
                        ErrorFragment.show(MainViewHolder.containerId, requireActivity(), getString(StringIds.connection_error_message)) {
                            requestCategories()
                        }
                    } catch (e: Exception) {
                    }
                }

            })

    }


    /**
     * Order of steps: clear, show progress, set up the recycler, request, then install the refresh
     * listener. Each pull clears the adapter and requests again.
     */
    fun refreshContent() {
        adapter.removeAllData()
        Utils.show(true, requireView().findViewById<View>(ViewIds.pv_analyzer))
        setupRecycler()

        requestCategories()
        // SwipeRefreshLayout holds only one listener, so each refreshContent call replaces the one
        // before it.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_analyzer).setOnRefreshListener {
            Utils.show(true, requireView().findViewById<View>(ViewIds.pv_analyzer))
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_analyzer).isRefreshing = true
            adapter.removeAllData()
            requestCategories()
        }
    }




    private fun updateList(l: List<TitledPicture>) {
        // The empty view follows the size of the incoming list. For example, an empty response
        // shows analyzer_empty and adds nothing, while three categories hide it and load all
        // three.
        Utils.show(l.isEmpty(), requireView().findViewById<View>(ViewIds.analyzer_empty))
        adapter.loadData(l)
    }
}
