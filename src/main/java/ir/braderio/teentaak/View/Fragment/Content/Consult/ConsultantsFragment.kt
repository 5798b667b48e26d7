/*
 * Shows the consultants for a set of category ids in a scrolling grid that loads one page at a
 * time from the API. The ids arrive through newInstance's arguments and are read in onCreate. They
 * are sent with every request. setupViews builds the grid, attaches the paging listener and
 * fetches the first page. Each successful response goes through showConsultants. Any other success
 * value steps the page back and shows the server's message. Pull-to-refresh clears the grid and
 * starts again at page 1. The endless listener's currentPage and isLoading fields are the paging
 * state that all of these steps read and change.
 */
package ir.braderio.teentaak.View.Fragment.Content.Consult

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.ApiConfig
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.data.common.BaseResponseModel
import app.navigation.support.ErrorFragment
import app.settings.AppConfig
import app.settings.MainViewHolder
import ir.braderio.teentaak.Controller.Adapter.Consult.MoreConsultAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Model.ConsultantCategory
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

class ConsultantsFragment : BaseFragment() {

    companion object Factory {

        /**
         * Stores the ids as a Serializable under "category", the key that readArguments casts back
         * to ArrayList<Int>.
         */
        fun newInstance(category :ArrayList<Int> ): ConsultantsFragment {
            val args = Bundle()
            args.putSerializable("category", category)
            val fragment = ConsultantsFragment()
            fragment.arguments = args
            return fragment
        }
    }
    private val adapter = MoreAdapter()
    private lateinit var endlessListener: EndlessScrollListener

    /**
     * Category ids sent with each request. It stays an empty list when the fragment has no
     * arguments.
     */
    private var categoryIds = ArrayList<Int>()

    /**
     * Called from onCreate. The cast expects the arguments to have been built by newInstance.
     */
    private fun readArguments() {
        arguments?.let {
            categoryIds = it.getSerializable("category") as ArrayList<Int>
        }
    }

    private fun setupRecycler() {
        val rc: RecyclerView = requireView().findViewById(ViewIds.rc_consultants)
        rc.adapter = adapter
        rc.layoutManager = RtlGrid(requireContext(), 3, RecyclerView.VERTICAL, false)
        adapter.register(RegisterItem(LayoutIds.item_more_consult, MoreConsultAdapter::class.java))
        adapter.startAnimPosition(1)
        adapter.attachTo(rc)
    }

    /**
     * Receives each successful page. It clears isLoading so scrolling can ask for the next page,
     * and it hides the empty view before deciding whether to show it again.
     */
    private fun showConsultants(list: List<ConsultantCategory>) {


        endlessListener.isLoading = false

        Utils.show(false, requireView().findViewById(ViewIds.consultants_empty))
        // Only an empty first page counts as no results, for example a refresh that returns
        // nothing for page 1. The adapter is still given the empty list.
        if (list.isEmpty() && endlessListener.currentPage == 1) {
            Utils.show(true, requireView().findViewById(ViewIds.consultants_empty))
            adapter.loadData(list)
            return
        }
        // An empty later page, for example page 3 after two full pages, is treated as the end.
        // isLoading is set back to true and stays so until resetPagination or an error response
        // clears it.
        if (list.isEmpty()) {
            endlessListener.isLoading = true
        }

        adapter.loadData(list)

    }

    /**
     * Used by pull-to-refresh so that the next fetchConsultants asks for page 1 again.
     */
    private fun resetPagination() {
        endlessListener.isLoading = false
        endlessListener.currentPage = 1
    }

    /**
     * Must run after setupRecycler, because the listener is built from rc.layoutManager and the !!
     * fails while no layout manager is set.
     */
    private fun setupEndlessScroll() {
        val rc: RecyclerView = requireView().findViewById(ViewIds.rc_consultants)
        endlessListener = object : EndlessScrollListener(
            rc.layoutManager!!
        ) {

            // Advances the page before fetching, so currentPage 1 becomes 2 and the request asks
            // for page 2. The error branch in onResponse steps it back if that page fails.
            override fun onLoadMore() {
                endlessListener.isLoading = true
                endlessListener.currentPage++
                Utils.show(true, requireView().findViewById<ProgressView>(ViewIds.pvPagination))
                fetchConsultants()
            }

            override fun onFirstVisibleItemChanged(firstVisibleItem: Int) {}
        }
        rc.addOnScrollListener(endlessListener)
    }

    override fun getLayoutId2(): Int = LayoutIds.fragment_consultants

    override fun onInitView(savedInstanceState: Bundle?) {
        setupViews()
    }

    /**
     * Sends the ids as one form field holding the list's text, so [3, 7] becomes "[3, 7]" and an
     * empty list becomes "[]". The page is read from endlessListener, so setupEndlessScroll must
     * have run first.
     */
    private fun fetchConsultants() {
        val params =categoryIds.toString()
        val sCatConstant = RequestBody.create(MultipartBody.FORM, (params))
        ApiClient.apiService.getConsultantsCategory(
            sCatConstant,
            ApiConfig.getServiceId(),
            (endlessListener.currentPage),
            AppConfig.getInstance().defaultLimit
        ).enqueue(object : Callback<BaseResponseModel<List<ConsultantCategory>>> {
            override fun onResponse(
                call: Call<BaseResponseModel<List<ConsultantCategory>>>,
                response: Response<BaseResponseModel<List<ConsultantCategory>>>
            ) {

                // Responses that arrive after the fragment is hidden or its view is gone are
                // dropped, because the code below calls requireView.
                if (!isVisible) {
                    return
                }
                if (response.isSuccessful && response.body() != null) {
                    try {
                        // Only a success value of 1 counts as data. Any other value takes the
                        // error path.
                        when (response.body()!!.success) {
                            1 -> {

                                Utils.show(false, requireView().findViewById(ViewIds.pv_consultants))
                                Utils.show(false, requireView().findViewById<ProgressView>(ViewIds.pvPagination))
                                requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_consultants).isRefreshing =false

                                response.body()?.data?.let {
                                    showConsultants(it)
                                }

                            }
                            else -> {

                                Utils.show(false, requireView().findViewById(ViewIds.pv_consultants))
                                Utils.show(false, requireView().findViewById<ProgressView>(ViewIds.pvPagination))
                                requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_consultants).isRefreshing =false
                                // A failed later page gives back its page number so the next scroll asks for it again.
                                if (endlessListener.isLoading && endlessListener.currentPage > 1) {
                                    endlessListener.currentPage--
                                }
                                endlessListener.isLoading = false

                                // Loading is cleared above, so the error dialog is shown for every page.
                                if (!endlessListener.isLoading) {
                                    Utils.showMessage(
                                        requireActivity(), response.body()!!.errors!!.message.toString(),
                                        "", getString(StringIds.ok)
                                    )
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception while handling the response, such as a null errors field
                        // in an error body, is printed, and the response is otherwise ignored.
                        e.printStackTrace()
                    }

                }
            }

            override fun onFailure(
                call: Call<BaseResponseModel<List<ConsultantCategory>>>,
                t: Throwable
            ) {
                try {
                    if (!isVisible) {
                        return
                    }
                    // The retry action calls fetchConsultants with the current page unchanged, so
                    // a failed page 2 is asked for again as page 2.
                    ErrorFragment.show(MainViewHolder.instance.containerId,
                        requireActivity(),
                        getString(StringIds.connection_error_message),object : () -> Unit {
                            override fun invoke() {
                                fetchConsultants()
                            }
                        })

                } catch (e: Exception) {
                    // failures while showing the retry prompt are ignored
                }

            }


        })
    }

    private fun setupViews() {
        // Empties the adapter, which belongs to the fragment and not to the view, so a recreated
        // view starts without earlier pages.
        adapter.removeAllData()
        Utils.show(true, requireView().findViewById(ViewIds.pv_consultants))
        setupRecycler()
        setupEndlessScroll()
        fetchConsultants()

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_consultants)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                // Clears the grid and resets paging before fetching, so the reply is handled as
                // page 1 and can show the empty view.
                override fun onRefresh() {

                    Utils.show(true, requireView().findViewById<View>(ViewIds.pv_consultants))
                    requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_consultants).setRefreshing(true)
                    adapter.removeAllData()
                    resetPagination()
                    fetchConsultants()

                }
            })

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
