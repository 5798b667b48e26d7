/*
 * Shows the comments for one market service, passed in as a serialized argument, and loads them
 * page by page as the user scrolls. Each time the fragment becomes visible, it reads the argument
 * again, fills in the rating bar and the add-comment action, and restarts from page 1. It also
 * attaches the adapter and installs an endless-scroll listener. loadComments requests the current
 * page with the configured limit and appends the results. The page counter and the listener's
 * isLoading flag are shared state: onLoadMore raises both, the success callback clears isLoading,
 * and stopLoading rolls the page back after an error.
 */
package ir.braderio.teentaak.View.Fragment.Content.ServiceMarket

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.settings.AppConfig
import app.model.types.VitrinActivityType as SyncActions
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Adapter.ServiceMarket.ServiceCommentAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.showCommentDialog
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Model.ServiceComment
import ir.braderio.teentaak.Model.MarketService as ServiceMarket
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RtlGrid
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ServiceCommentsFragment : BaseFragment() {

    /**
     * Set only by loadArguments, so reading it before onVisibilityChanged(true) has run throws
     * because it is lateinit.
     */
    private lateinit var service: ServiceMarket
    /**
     * The page number sent to the API starts at 1; onLoadMore advances it and stopLoading steps it
     * back.
     */
    private var page: Int = 1

    private fun loadArguments() {
        // With no arguments, service stays unset and the next access to it throws; a value under
        // key_data that is not a ServiceMarket makes the cast throw.
        arguments?.let {
            val temp = it.getSerializable("key_data")
            service = (temp as ServiceMarket)
        }
    }


    companion object {

        fun newInstance(data: ServiceMarket): ServiceCommentsFragment {
            val args = Bundle()

            // Stored under key_data, the same key loadArguments reads back.
            args.putSerializable("key_data", data)

            val fragment = ServiceCommentsFragment()
            fragment.setArguments(args)
            return fragment
        }
    }

    override fun getLayoutId2(): Int = LayoutIds.fragment_service_comments

    override fun onInitView(savedInstanceState: Bundle?) {

    }

    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        // Setup runs on every change to visible, so each showing reloads the list from page 1.
        if (!visible) return
        loadArguments()

        // Both operationsCount and its rate are asserted non-null here, so a service without them
        // throws.
        requireView().findViewById<RatingBar>(ViewIds.rb_service_rate).rating = service.operationsCount!!.rate!!.toFloat()
        requireView().findViewById<LinearLayout>(ViewIds.ll_add_comment).setOnClickListener {
            // The dialog receives the service id as a string and the name of the
            // serviceMarketFragment entry.
            showCommentDialog(
                requireContext(),
                "${service.id}",
                SyncActions.serviceMarketFragment.name
            )
        }
        // Set Results..
        resetComments()
        // Setup Recycler
        setupRecycler()
        // Setup Pagination
        setupPagination()
    }

    private fun setupRecycler() {
        requireView().findViewById<RecyclerView>(ViewIds.rc_service_comments).let {
            it.adapter = adapter
            it.layoutManager = RtlGrid(requireContext(), 1)
            adapter.register(RegisterItem(LayoutIds.item_service_comment, ServiceCommentAdapter::class.java))
            adapter.startAnimPosition(1)

            adapter.attachTo(requireView().findViewById(ViewIds.rc_service_comments))
        }
    }

    // Endless Scroll
    private lateinit var endlessScroll: EndlessScrollListener

    private fun setupPagination() {
        // Uses the layout manager assigned in setupRecycler, so it must be called after that
        // method.
        endlessScroll = object : EndlessScrollListener(requireView().findViewById<RecyclerView>(ViewIds.rc_service_comments).layoutManager!!) {
            override fun onLoadMore() {
                // Marks a page load in progress; the success callback or stopLoading clears the
                // flag.
                endlessScroll.isLoading = true
                // From page 1, the first load-more requests page 2; if that fails, stopLoading
                // steps back to 1 so the next load-more asks for page 2 again.
                page++
                requireView().findViewById<ProgressView>(ViewIds.pvPagination).visibility = View.VISIBLE
                loadComments()
            }

            override fun onFirstVisibleItemChanged(firstVisibleItemPosition: Int) {
            }
        }
        requireView().findViewById<RecyclerView>(ViewIds.rc_service_comments).addOnScrollListener(endlessScroll)
    }

    private val adapter = MoreAdapter()
    fun loadComments() {
        val callback = object : Callback<JsonObject> {
            override fun onResponse(
                call: Call<JsonObject>,
                response: Response<JsonObject>
            ) {
                val bodyResponse = response
                if (bodyResponse.isSuccessful && bodyResponse.body() != null) {
                    try {
                        if (bodyResponse.body()!!.parseCheck().a() == 1) {

                            // Success Stuff..
                            val loading = requireView().findViewById<View>(ViewIds.pv_service_comments)
                            Utils.show(false, loading)
                            Utils.show(false, requireView().findViewById<ProgressView>(ViewIds.pvPagination))

                            val parsedResults = ExpensiveObject.mGson.fromJson(
                                bodyResponse.body()!!.getDataArray().asJsonArray,
                                Array<ServiceComment>::class.java
                            ).asList()

                            // Results are appended to the rows already in the adapter; only
                            // resetComments clears them.
                            adapter.loadData(parsedResults)
                            endlessScroll.isLoading = false
                            // An empty first page means the service has no comments, so the
                            // empty-state view is shown instead.
                            if (parsedResults.isEmpty() && page == 1) {
                                Utils.show(true ,requireView().findViewById(ViewIds.rl_empty))
                                return
                            }
                            // After an empty later page, isLoading is raised again rather than
                            // left cleared, marking that no more rows came back.
                            if(parsedResults.isEmpty()){
                                endlessScroll.isLoading = true
                            }

                        } else {
                            // Have Error
                            stopLoading()
                            Utils.showMessage(
                                requireContext(),
                                "${bodyResponse.body()!!.getErrors().getMessage()}",
                                "",
                                getString(StringIds.ok)
                            )
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        // An exception while parsing or binding is handled like an API error,
                        // rolling back the page and loading state.
                        stopLoading()
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                stopLoading()
                Utils.showMessage(
                    requireContext(),
                    getString(StringIds.server_error),
                    "",
                    getString(StringIds.ok)
                )
            }

        }

        // Page and limit go out as strings, and the limit is AppConfig's defaultLimit.
        ApiClient.apiService.getServiceComments(
            "${service.id}",
            "$page",
            "${AppConfig.getInstance().defaultLimit}"
        ).enqueue(callback)
    }

    /**
     * Clears the existing rows and restarts at page 1, showing the full loading view rather than
     * the pagination spinner.
     */
    fun resetComments() {
        page = 1
        adapter.removeAllData()
        val loading = requireView().findViewById<View>(ViewIds.pv_service_comments)
        Utils.show(true, loading)

        loadComments()
    }

    private fun stopLoading() {
        // Undoes the increment from onLoadMore so that a retry asks for the same page; page 1 is
        // never stepped below 1.
        if (page > 1) page--
        if (::endlessScroll.isInitialized) endlessScroll.isLoading = false
        // Returns without touching any views if the fragment's view is already gone when the
        // callback runs.
        val root = view ?: return
        Utils.show(false, root.findViewById<View>(ViewIds.pv_service_comments))
        Utils.show(false, root.findViewById<ProgressView>(ViewIds.pvPagination))
    }
}
