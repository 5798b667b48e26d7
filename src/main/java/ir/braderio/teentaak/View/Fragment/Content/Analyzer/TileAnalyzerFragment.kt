/*
 * Shows a paged three-column grid of Category results for a single tile id, with pull-to-refresh
 * and load-more on scroll. The id is read from the arguments in onCreate. setupContent then builds
 * the grid and the scroll listener before the first fetchData, which reads the page number from
 * mEndless. Each response hides every loader first. Successful data then goes to showResults, and
 * failed pages are rolled back by endFailedPage. Transport failures open an ErrorFragment whose
 * retry calls fetchData again.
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
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TileAnalyzerFragment : BaseFragment() {
    companion object {
        /**
         * The id is stored as a String under "key_id" and read back in readArguments.
         */
        fun newInstance(tileId: String): TileAnalyzerFragment {
            val bundle = Bundle()
            bundle.putString("key_id", tileId)
            val fragment = TileAnalyzerFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId2(): Int = R.layout.fragment_tile_analyzer

    private val adapter = MoreAdapter()
    /**
     * Stays "" when the argument is missing, because readArguments assigns only a non-null value.
     */
    private var tileId = ""

    override fun onInitView(bundle: Bundle?) {
        setupContent()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Runs before the view exists, so tileId is ready before setupContent sends its first
        // request.
        readArguments()
    }

    private fun readArguments() {
        arguments?.let { extra -> extra.getString("key_id")?.let { tileId = it } }
    }

    private fun setupRecycler() {
        val rcAnalyzer = requireView().findViewById<RecyclerView>(R.id.rc_analyzer)
        rcAnalyzer.adapter = adapter
        // setupEndless later passes this layout manager to the scroll listener, so this line must
        // run first.
        rcAnalyzer.layoutManager = RtlGrid(requireContext(), 3, RecyclerView.VERTICAL, false)
        adapter.register(RegisterItem(R.layout.item_analyzer, MoreAnalyzerAdapter::class.java))
        adapter.startAnimPosition(1)
        adapter.attachTo(rcAnalyzer)
    }

    /**
     * An empty page 1 shows analyzer_empty. An empty later page leaves isLoading true with
     * currentPage unchanged, and any other page is appended.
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
     * Rolls back only when a load-more was running and the counter is above 1. Page 3 becomes 2,
     * and page 1 is never lowered to 0.
     */
    private fun endFailedPage() {
        if (mEndless.isLoading && mEndless.currentPage > 1) {
            mEndless.currentPage -= 1
            mEndless.isLoading = false
        }
    }

    private lateinit var mEndless: EndlessScrollListener
    private fun setupEndless() {
        val rcAnalyzer = requireView().findViewById<RecyclerView>(R.id.rc_analyzer)
        mEndless = object : EndlessScrollListener(rcAnalyzer.layoutManager!!) {
            override fun onLoadMore() {
                mEndless.isLoading = true
                // The page is incremented before fetchData so the request asks for the next page.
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
        // Arguments are the service id, tile id, page number and page size, in that order.
        apiService.getAnalysisList(
            AppConfig.ApiConfig.getServiceId(),
            tileId,
            mEndless.currentPage,
            PageHelper.getInstance().defaultLimit
        ).enqueue(

            object : Callback<BaseResponseModel<List<Category>>> {
                // Loaders and the page counter are not reset here, so the retry requests the same
                // currentPage. Exceptions from a detached fragment are swallowed.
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
                    // A response that arrives while the fragment is not visible is dropped with no
                    // state change.
                    if (!isVisible) return
                    // Loaders are hidden before the status check, so every branch below starts
                    // with them off.
                    Utils.show(false, requireView().findViewById<View>(R.id.pv_analyzer))
                    Utils.show(false, requireView().findViewById<ProgressView>(R.id.pvPagination))
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_analyzer).isRefreshing = false
                    if (!response.isSuccessful || response.body() == null) {
                        endFailedPage()
                        return
                    }
                    try {
                        if (response.body()!!.success == 1) {
                            if (response.body()!!.data != null) {
                                showResults(response.body()!!.data!!)
                            } else return
                            return
                        }
                        // isLoading is read before endFailedPage clears it, so the message appears
                        // only for a first load or a refresh. A null errors object throws into the
                        // catch.
                        if (!mEndless.isLoading) {
                            Utils.showMessage(requireActivity(),
                                response.body()!!.errors!!.message.toString(),
                                "",
                                getString(R.string.ok))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // Runs after the server-error branch and after any caught exception; the
                    // success branch returns before reaching it.
                    endFailedPage()
                }

            }
        )
    }

    /**
     * The order matters. setupRecycler sets the layout manager that setupEndless needs, and
     * mEndless must exist before fetchData reads currentPage.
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
                // Resets to page 1 before the refetch so the refreshed list starts over.
                resetEndless()
                fetchData()
            }
    }

}
