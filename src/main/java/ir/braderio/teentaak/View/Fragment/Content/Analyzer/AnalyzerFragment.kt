/*
 * Shows a paged three-column grid of Category items fetched for a list of tag ids. The ids are
 * read from the arguments in onCreate. onInitView clears the adapter, sets up the grid and an
 * EndlessScrollListener, and loads page 1. Each reply either goes to showItems or to stopLoading.
 * Swipe-to-refresh clears the list, sets paging back to page 1 and loads again.
 */
package ir.braderio.teentaak.View.Fragment.Content.Analyzer

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.ApiConfig
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.data.common.BaseResponseModel
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder
import app.settings.AppConfig
import ir.braderio.teentaak.Controller.Adapter.Analyzer.MoreAnalyzerAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Model.Category
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AnalyzerFragment : BaseFragment() {

    private val adapter = MoreAdapter()
    private var tagIds = ArrayList<Int>()
    /**
     * Set in setupEndlessScroll; its currentPage and isLoading hold the paging state that every
     * request and reply reads or changes, so it must exist before the first request.
     */
    private lateinit var endlessListener: EndlessScrollListener

    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_analyzer
    }

    override fun onInitView(view: Bundle?) {
        initViews()
    }

    companion object {
        fun newInstance(tagIds: ArrayList<Int>): AnalyzerFragment {
            val args = Bundle()
            // ArrayList is Serializable, so the ids can go into the Bundle under the key
            // readArguments reads.
            args.putSerializable("key_data", tagIds)
            val fragment = AnalyzerFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
    }

    private fun readArguments() {
        arguments?.let {
            // Unchecked cast that expects the key set by newInstance; without arguments tagIds
            // stays the empty list.
            tagIds = it.getSerializable("key_data") as ArrayList<Int>
        }
    }

    private fun setupRecycler() {
        requireView().findViewById<RecyclerView>(ViewIds.rc_analyzer).adapter = adapter
        requireView().findViewById<RecyclerView>(ViewIds.rc_analyzer).layoutManager =
            RtlGrid(requireContext(), 3, RecyclerView.VERTICAL, false)

        adapter.register(RegisterItem(LayoutIds.item_more_analyzer, MoreAnalyzerAdapter::class.java))
        adapter.startAnimPosition(1)
        adapter.attachTo(requireView().findViewById(ViewIds.rc_analyzer))
    }

    fun initViews() {
        // Emptied first because the adapter is a field and outlives any one view.
        adapter.removeAllData()
        Utils.show(true, requireView().findViewById(ViewIds.pv_analyzer))

        // setupRecycler must run before setupEndlessScroll, which takes the grid's layoutManager
        // with !!, and both before loadAnalysisTags, which reads endlessListener.currentPage.
        setupRecycler()
        setupEndlessScroll()

        loadAnalysisTags()

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_analyzer).setOnRefreshListener {
            Utils.show(true, requireView().findViewById(ViewIds.pv_analyzer))
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_analyzer).isRefreshing = true
            adapter.removeAllData()
            // Needed because an empty later page leaves isLoading true, which would keep load-more
            // off after the refresh.
            resetPagination()
            loadAnalysisTags()
        }
    }


    private fun setupEndlessScroll() {
        endlessListener = object :
            EndlessScrollListener(requireView().findViewById<RecyclerView>(ViewIds.rc_analyzer).layoutManager!!) {
            override fun onLoadMore() {
                // callback for when the user scrolls down to the bottom of the list
                endlessListener.isLoading = true // set to true when loading
                // The page is raised before the request; stopLoading lowers it again if that page
                // fails.
                endlessListener.currentPage++

                Utils.show(true, requireView().findViewById(ViewIds.pvPagination))

                loadAnalysisTags()
            }

            override fun onFirstVisibleItemChanged(firstVisibleItemPosition: Int) {

            }
        }

        // attach the listener to the recyclerView
        requireView().findViewById<RecyclerView>(ViewIds.rc_analyzer).addOnScrollListener(endlessListener)
    }


    fun loadAnalysisTags() {
        // The body is the list's text form, e.g. tags 3 and 7 give "[3, 7]".
        val requesterBody = RequestBody.create(MultipartBody.FORM, tagIds.toString())

        ApiProvider.apiService.getAnalysisTags(
            requesterBody,
            ApiConfig.getServiceId(),
            endlessListener.currentPage,
            AppConfig.getInstance().defaultLimit
        ).enqueue(object :
            Callback<BaseResponseModel<List<Category>>> {
            override fun onResponse(
                call: Call<BaseResponseModel<List<Category>>>,
                response: Response<BaseResponseModel<List<Category>>>
            ) {

                // Drops replies once the fragment is no longer visible, since the code below calls
                // requireView, which throws without a view.
                if (!isVisible) {
                    return
                }


                if (response.isSuccessful && response.body() != null) {
                    try {
                        if (response.body()!!.success == 1) {
                            Utils.show(false, requireView().findViewById(ViewIds.pv_analyzer))
                            Utils.show(false, requireView().findViewById(ViewIds.pvPagination))
                            requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_analyzer).isRefreshing =
                                false

                            response.body()?.data?.let { showItems(it) }

                        } else {
                            // isLoading is true here only during a load-more, so the dialog
                            // appears for first loads and refreshes; it is read before stopLoading
                            // clears it.
                            if (!endlessListener.isLoading)
                                Utils.showMessage(
                                    requireActivity(),
                                    response.body()!!.errors!!.message.toString(), "", getString(StringIds.ok)
                                )
                            stopLoading()
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                } else {
                    // A non-success status or empty body shows no message and only stops the
                    // spinners.
                    stopLoading()
                }
            }

            override fun onFailure(call: Call<BaseResponseModel<List<Category>>>, t: Throwable) {
                try {
                    if (!isVisible) {
                        return
                    }
                    // The retry action given to ErrorFragment reruns loadAnalysisTags with
                    // currentPage unchanged, so the same page is asked for again.
                    ErrorFragment.show(
                        MainViewHolder.instance.containerId,
                        requireActivity(),
                        getString(StringIds.connection_error_message)
                    ) {
                        loadAnalysisTags()
                    }


                } catch (e: Exception) {

                }
            }
        })
    }

    private fun showItems(items: List<Category>) {

        endlessListener.isLoading = false
        // Empty on page 1 means no results at all, so the empty view is shown; on later pages an
        // empty list only marks the end.
        if (items.isEmpty() && endlessListener.currentPage == 1) {
            Utils.show(true, requireView().findViewById(ViewIds.analyzer_empty))
            adapter.loadData(items)
            return
        }
        Utils.show(false, requireView().findViewById(ViewIds.analyzer_empty))
        // an empty later page stops further loading
        if (items.isEmpty())
            endlessListener.isLoading = true
        adapter.loadData(items)
    }

    private fun resetPagination() {
        endlessListener.isLoading = false
        endlessListener.currentPage = 1
    }

    // Hides the progress views and lets a failed load-more request the same page again.
    private fun stopLoading() {
        Utils.show(false, requireView().findViewById(ViewIds.pv_analyzer))
        Utils.show(false, requireView().findViewById(ViewIds.pvPagination))
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_analyzer).isRefreshing = false
        // Only a load-more is rolled back: a failed request for page 3 leaves currentPage 2 and
        // isLoading false, so the next scroll asks for page 3 again.
        if (endlessListener.isLoading && endlessListener.currentPage > 1) {
            endlessListener.isLoading = false
            endlessListener.currentPage--
        }
    }
}
