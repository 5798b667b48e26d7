/*
 * Shows a paged, three-column grid of MarketService items from getMyBookmarkService, with
 * pull-to-refresh and load-more on scroll. onInitView sends the first request, then builds the
 * grid and attaches the scroll listener. The page counter and the listener's isLoading flag are
 * shared state, changed by startLoading, onLoadMore, resetPagination and the response handler.
 * Each response adds items, shows the empty view or moves the page counter back. A network failure
 * opens an ErrorFragment whose retry sends the same request again.
 */
package ir.braderio.teentaak.View.Fragment.Content.ServiceMarket

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.ServiceMarket.MoreServiceProductAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Model.MarketService
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid
import app.main.LayoutIds
import app.main.StringIds
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder
import app.settings.AppConfig
import kotlinx.android.synthetic.main.fragment_my_service.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyBookmarkServicesFragment : BaseFragment() {
    /**====================================== START VIEW DATA ====================================================*/

    /**========== Service ==========*/

    private val adapter = MoreAdapter()
    /**
     * Page number to request next, counting from 1. onLoadMore raises it before fetching, and
     * error responses lower it again, but never below 1.
     */
    private var page = 1

    /**========== endless ==========*/
    private lateinit var mEndless: EndlessScrollListener

    /**====================================== START ABSTRACT ====================================================*/

    /**
     * شناسه layout این فرگمنت
     */
    override fun getLayoutId2(): Int {
        // The list fragment in this package uses the same layout, so both share the view ids used
        // below.
        return LayoutIds.fragment_my_service
    }

    /**
     * شروع كارهاي وينو
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()
        // The first request is queued before the grid and mEndless exist, and the response handler
        // reads mEndless. Retrofit delivers callbacks on the main thread, so they cannot run until
        // this method returns, by which time setupEndlessScroll has run; that call must stay in
        // this method.
        startLoading()
        setupRecyclerView()
        setupEndlessScroll()
    }
    /**====================================== END ABSTRACT ====================================================*/

    /**====================================== START MY CLASS METHODS ============================================*/

    private fun readArguments() {
        /**
         * خواندن محتواي ارسال شده
         */
        arguments?.let {
            val id: String = it.getString("key_id", "")
        }
    }
    /**
     * تنظیم RecyclerView و Adapter
     */
    private fun setupRecyclerView() {
        rc_my_service.adapter = adapter
        // The endless listener built later takes this layout manager, so it has to be set before
        // setupEndlessScroll runs.
        rc_my_service.layoutManager = RtlGrid(requireContext(), 3, RecyclerView.VERTICAL, false)
        adapter.register(RegisterItem(LayoutIds.item_more_service_product, MoreServiceProductAdapter::class.java))
        adapter.startAnimPosition(1)
        adapter.attachTo(rc_my_service)
    }

    /**
     * دریافت محصولات از سرور
     */
    fun loadBookmarkedServices() {
        // Sends the current page and AppConfig's defaultLimit as the page size, both as strings;
        // the result arrives later in the callback below.
        ApiProvider.ApiClient.getApiService().getMyBookmarkService(
            page.toString(), AppConfig.getInstance().defaultLimit.toString()
        ).enqueue(object : Callback<JsonObject?> {
            override fun onResponse(
                call: Call<JsonObject?>,
                response: Response<JsonObject?>
            ) {
                // A non-successful response or a null body stops the progress bars, unlocks
                // load-more for the same page and shows a server error; the list stays.
                if (response.isSuccessful && response.body() != null) {
                    // Any exception thrown while parsing or touching views here is printed, and
                    // the refresh indicator and loading flag are cleared.
                    try {
                        Utils.show(false, pv_my_service) // loadingProgress
                        Utils.show(false, pvPagination) // scrollProgress

                        // A status of 1 from parseCheck means success; any other status shows the
                        // body's error message instead.
                        if (parseCheck(response.body()!!).status == 1) {
                            refresh_my_service.isRefreshing = false

                            // Turns the body's data array into MarketService items with the shared
                            // Gson instance.
                            val data = ExpensiveObject.mGson.fromJson(
                                getDataArray(response.body()!!).asJsonArray,
                                Array<MarketService>::class.java
                            ).toList()
                            adapter.loadData(data)
                            mEndless.isLoading = false

                            // Example: if page 1 returns nothing, the empty view is shown. If page
                            // 4 returns nothing, page stays 4 and isLoading goes back to true, the
                            // value onLoadMore sets while a request runs. Only resetPagination
                            // clears it after that.
                            Utils.show(false, my_service_empty)
                            if (data.isEmpty() && page == 1)
                                Utils.show(true, my_service_empty)
                            else if (data.isEmpty())
                                mEndless.isLoading = true
                        } else {
                            refresh_my_service.isRefreshing = false
                            // Moving back lets the next onLoadMore ask for the same page again: a
                            // failed page 3 sets page to 2, and the next scroll raises it to 3
                            // again.
                            if (page > 1) page--
                            mEndless.isLoading = false
                            Utils.showMessage(
                                requireContext(),
                                getErrors(response.body()!!).message.toString(),
                                "",
                                getString(StringIds.ok)
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Kotlin synthetic views are found through the fragment's view, so this
                        // check stops the cleanup from failing once that view is gone.
                        if (view != null) refresh_my_service.isRefreshing = false
                        mEndless.isLoading = false
                    }
                } else {
                    // requireContext throws if the fragment is detached, and this try block
                    // catches that.
                    try {
                        Utils.show(false, pv_my_service) // loadingProgress
                        Utils.show(false, pvPagination) // scrollProgress
                        refresh_my_service.isRefreshing = false
                        if (page > 1) page--
                        mEndless.isLoading = false
                        Utils.showMessage(requireContext(), getString(StringIds.server_error), "", getString(StringIds.ok))
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                try {
                    // The page is not moved back here, so the retry lambda asks for the same page
                    // that failed.
                    ErrorFragment.show(
                        MainViewHolder.containerId,
                        requireActivity(),
                        getString(StringIds.connection_error_message)
                    ) {
                        loadBookmarkedServices()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * شروع بارگذاری اولیه
     */
    fun startLoading() {
        page = 1
        // The list is cleared before page 1 so loadData starts from nothing. Calling this again
        // starts over from page 1, but it does not change isLoading.
        adapter.removeAllData()
        Utils.show(true, pv_my_service) // loadingProgress
        loadBookmarkedServices()
        // The refresh listener is set only here. Unlike startLoading, it also calls
        // resetPagination, which clears isLoading.
        refresh_my_service.setOnRefreshListener {
            Utils.show(true, pv_my_service)
            refresh_my_service.isRefreshing = true
            adapter.removeAllData()
            resetPagination()
            loadBookmarkedServices()
        }
    }

    /**
     * تنظیم endless scroll
     */
    private fun setupEndlessScroll() {
        // Uses the grid's layout manager, so setupRecyclerView must run first or the !! throws.
        mEndless = object : EndlessScrollListener(
            rc_my_service.layoutManager!!
        ) {
            override fun onLoadMore() {
                // isLoading is set before page is raised and the request sent. The response
                // handler clears it, or leaves it set when the page is empty.
                this.isLoading = true

                page++

                pvPagination.visibility = View.VISIBLE


                loadBookmarkedServices()
            }

            override fun onFirstVisibleItemChanged(newFirstVisibleItem: Int) {
            }
        }

        rc_my_service.addOnScrollListener(mEndless)

    }

    /**
     * ریست کردن pagination
     */
    private fun resetPagination() {
        mEndless.isLoading = false
        page = 1
    }
    /**====================================== END MY CLASS METHODS ============================================*/

    companion object {
        fun newInstance(titleService: String) =
            MyBookmarkServicesFragment().apply {
                // The title is stored under key_id, the key readArguments reads with an
                // empty-string default.
                arguments = Bundle().apply {
                    /**
                     * ارسال محتوا
                     */
                    putString("key_id", titleService)
                }
            }
    }
}
