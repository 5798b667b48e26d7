/*
 * Shows consultants matching a set of tag ids in a three-column right-to-left grid, fetched page
 * by page from the API. The tag ids arrive under the "tags" argument, read in onCreate. onInitView
 * calls setupViews, which sets up the recycler, then the scroll listener (it needs the recycler's
 * layout manager), then requests the first page. mEndless carries the paging state: currentPage is
 * sent with each request, and isLoading is set while a next page is in flight, cleared on data and
 * left set after an empty later page. Pull-to-refresh clears the list and resets the page to 1.
 */
package ir.braderio.teentaak.View.Fragment.Content.Consult

import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import ir.braderio.teentaak.Controller.Adapter.Consult.MoreConsultAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Model.ConsultantCategory
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid

import app.main.LayoutIds
import app.main.StringIds
import app.main.ApiConfig as SubDomain
import app.main.ViewIds
import app.data.common.BaseResponseModel
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder
import app.settings.AppConfig

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ConsultantsByTagFragment : BaseFragment() {
    /**
     * Sent to the server as one form part. It stays empty when the fragment has no arguments.
     */
    private var tags = arrayListOf<Int>()

    /**
     * Created in setupEndlessScroll. loadConsultants reads currentPage from it, so that setup must
     * run before any request.
     */
    private lateinit var mEndless: EndlessScrollListener
    private val moreAdapter = MoreAdapter()
    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_consultants
    }

    private fun readArguments() {
        arguments?.run {
            tags =
                this.getSerializable("tags") as ArrayList<Int>
        }

    }

    private fun setupRecycler() {
        val recyclerView: RecyclerView = requireView().findViewById(ViewIds.rc_consultants)
        recyclerView.adapter = moreAdapter
        recyclerView.layoutManager = RtlGrid(requireContext(), 3, RecyclerView.VERTICAL, false)
        moreAdapter.register(
            RegisterItem(
                LayoutIds.item_more_consult, MoreConsultAdapter::class.java
            )
        )
        moreAdapter.startAnimPosition(+1)
        moreAdapter.attachTo(requireView().findViewById(ViewIds.rc_consultants))
    }

    private fun showConsultants(data: List<ConsultantCategory>) {
        mEndless.isLoading = false
        Utils.show(false, requireView().findViewById(ViewIds.consultants_empty))
        // Example: page 1 returning no items shows the empty view and stops there. Page 3
        // returning no items keeps the empty view hidden and sets isLoading back to true after it
        // was cleared above.
        if (data.isEmpty() && mEndless.currentPage == 1) {
            Utils.show(true, requireView().findViewById(ViewIds.consultants_empty))
            moreAdapter.loadData(data)
            return
        }
        if (data.isEmpty()) {
            mEndless.isLoading = true
        }
        moreAdapter.loadData(data)
    }

    /**
     * Used only by pull-to-refresh, after removeAllData, so the next request carries page 1 with
     * no pending-load flag.
     */
    private fun resetEndless() {
        mEndless.isLoading = false
        mEndless.currentPage = 1
    }

    private fun setupEndlessScroll() {
        // setupRecycler must run first; otherwise the layout manager is null and the !! throws.
        val mLayoutManager =
            requireView().findViewById<RecyclerView>(ViewIds.rc_consultants).layoutManager!!
        mEndless = object : EndlessScrollListener(mLayoutManager) {
            override fun onFirstVisibleItemChanged(pos: Int) {

            }

            override fun onLoadMore() {
                // The page is advanced before the request so loadConsultants sends the new number:
                // after page 1 has been shown, a load-more asks for page 2.
                mEndless.isLoading = true
                mEndless.currentPage++
                Utils.show(true, requireView().findViewById(ViewIds.pvPagination))
                loadConsultants()
            }
        }
        requireView().findViewById<RecyclerView>(ViewIds.rc_consultants).addOnScrollListener(mEndless)
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        setupViews()
    }

    fun loadConsultants() {
        // tags.toString() yields the list's text form, e.g. "[3, 7]", sent as a single form field.
        val part = RequestBody.create(MultipartBody.FORM, tags.toString())
        // Arguments in order: tag part, service id, current page, page size from the app config.
        ApiClient.apiService.getConsultantsTags(
            part, SubDomain.getServiceId(), mEndless.currentPage,
            AppConfig.getInstance().defaultLimit
        )
            .enqueue(object : Callback<BaseResponseModel<List<ConsultantCategory>>?> {
                override fun onFailure(
                    call: Call<BaseResponseModel<List<ConsultantCategory>>?>,
                    t: Throwable
                ) {
                    try {
                        // The reply can arrive after the fragment has left the screen. Returning
                        // then skips requireActivity and the error screen.
                        if (!isVisible) {
                            return
                        }
                        ErrorFragment.show(
                            MainViewHolder.containerId,
                            requireActivity(),
                            getString(StringIds.connection_error_message)
                        ) { loadConsultants() }

                    } catch (e: Exception) {
                    }
                }

                override fun onResponse(
                    call: Call<BaseResponseModel<List<ConsultantCategory>>?>,
                    response: Response<BaseResponseModel<List<ConsultantCategory>>?>
                ) {
                    if (!isVisible) {
                        return
                    }
                    // Three outcomes. A success flag of 1 shows the data. Any other flag rolls the
                    // page back and shows the server message. An HTTP failure or a null body shows
                    // the error screen with a retry.
                    if (response.isSuccessful && response.body() != null) {
                        try {
                            val model: BaseResponseModel<List<ConsultantCategory>> =
                                response.body()!!
                            if (model.success == 1) {
                                // The spinners and the refresh indicator are cleared on a
                                // successful response.
                                Utils.show(false, requireView().findViewById(ViewIds.pv_consultants))
                                Utils.show(false, requireView().findViewById(ViewIds.pvPagination))
                                requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_consultants).isRefreshing =
                                    false

                                // A null data field skips showConsultants, so the list is
                                // unchanged and a pending isLoading stays set.
                                model.data?.let {
                                    showConsultants(
                                        it
                                    )
                                }
                            } else {
                                Utils.show(false, requireView().findViewById(ViewIds.pv_consultants))
                                Utils.show(false, requireView().findViewById(ViewIds.pvPagination))
                                requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_consultants).isRefreshing =
                                    false
                                // A rejected page is rolled back so scrolling requests it again.
                                if (mEndless.isLoading) {
                                    // Example: load-more raised the page to 4 and the server
                                    // rejected it. The page returns to 3, and the next load-more
                                    // asks for 4 again.
                                    mEndless.currentPage--
                                    mEndless.isLoading = false
                                }
                                // isLoading is cleared above, so the error is shown for every page
                                if (!mEndless.isLoading) {
                                    Utils.showMessage(
                                        requireActivity(),
                                        model.errors!!.message.toString(),
                                        "",
                                        getString(StringIds.ok)
                                    )
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // Unlike the rejected-flag branch, the page is not rolled back here. The
                        // retry re-requests the page already advanced to.
                        Utils.show(false, requireView().findViewById(ViewIds.pv_consultants))
                        Utils.show(false, requireView().findViewById(ViewIds.pvPagination))
                        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_consultants).isRefreshing =
                            false
                        ErrorFragment.show(
                            MainViewHolder.containerId,
                            requireActivity(),
                            getString(StringIds.connection_error_message)
                        ) { loadConsultants() }
                    }
                }
            })
    }

    fun setupViews() {
        moreAdapter.removeAllData()
        // The full-screen progress view for the first page. Every response branch hides it again.
        Utils.show(true, requireView().findViewById(ViewIds.pv_consultants))
        setupRecycler()
        setupEndlessScroll()
        loadConsultants()
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_consultants)
            .setOnRefreshListener {
                Utils.show(true, requireView().findViewById(ViewIds.pv_consultants))
                // Sets the indicator explicitly so it stays on until a response branch clears it.
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_consultants).isRefreshing = true
                moreAdapter.removeAllData()
                // Must come before loadConsultants so the request carries page 1 rather than the
                // last page reached.
                resetEndless()
                loadConsultants()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read in onCreate so tags is filled before onInitView issues the first request.
        readArguments()
    }

    companion object {
        fun newInstance(tag: ArrayList<Int>): ConsultantsByTagFragment {
            val args = Bundle()
            // Stored under the same "tags" key that readArguments reads back as ArrayList<Int>.
            args.putSerializable("tags", tag)
            val fragment = ConsultantsByTagFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
