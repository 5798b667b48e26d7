/*
 * Shows a three-column, paged grid of MarketService items from getMyServices, with pull-to-refresh
 * and load-more on scroll. onInitView sends the first request and only then sets up the grid and
 * the scroll listener. The callback therefore relies on those being ready by the time the response
 * is delivered. page and the listener's isLoading flag carry the paging state between
 * startLoading, onLoadMore, resetPagination and the response handler. On a network failure, an
 * ErrorFragment offers a retry of the same request.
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

class MyServicesFragment : BaseFragment() {
    /**====================================== START VIEW DATA ====================================================*/

    /**========== Service ==========*/

    private val adapter = MoreAdapter()
    /**
     * Page to fetch next, starting at 1. onLoadMore raises it before fetching, and error responses
     * lower it again while it is above 1.
     */
    private var page = 1

    /**========== endless ==========*/
    private lateinit var mEndless: EndlessScrollListener

    /**====================================== START ABSTRACT ====================================================*/

    /**
     * شناسه layout این فرگمنت
     */
    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_my_service
    }

    /**
     * شروع كارهاي وينو
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()
        // Retrofit delivers the queued callback on the main thread after this method returns, so
        // mEndless, which the callback reads, is set by then. setupEndlessScroll must stay here.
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
        // setupEndlessScroll reads this layout manager with !!, so this must run first.
        rc_my_service.layoutManager = RtlGrid(requireContext(), 3, RecyclerView.VERTICAL, false)
        adapter.register(RegisterItem(LayoutIds.item_more_service_product, MoreServiceProductAdapter::class.java))
        adapter.startAnimPosition(1)
        adapter.attachTo(rc_my_service)
    }

    /**
     * دریافت محصولات از سرور
     */
    fun loadMyServices() {
        // The page number and AppConfig's defaultLimit are sent as strings; the result is handled
        // asynchronously below.
        ApiProvider.ApiClient.getApiService().getMyServices(
            page.toString(), AppConfig.getInstance().defaultLimit.toString()
        ).enqueue(object : Callback<JsonObject?> {
            override fun onResponse(
                call: Call<JsonObject?>,
                response: Response<JsonObject?>
            ) {
                // Unsuccessful responses and null bodies stop both progress views, unlock
                // load-more for the same page and show a server error; the list stays.
                if (response.isSuccessful && response.body() != null) {
                    // Exceptions from parsing or view updates, including requireContext on a
                    // detached fragment, are only printed here.
                    try {
                        Utils.show(false, pv_my_service) // loadingProgress
                        Utils.show(false, pvPagination) // scrollProgress

                        // parseCheck must report status 1; any other status shows the message from
                        // getErrors.
                        if (parseCheck(response.body()!!).status == 1) {
                            refresh_my_service.isRefreshing = false

                            // Gson reads the body's data array as MarketService items.
                            val data = ExpensiveObject.mGson.fromJson(
                                getDataArray(response.body()!!).asJsonArray,
                                Array<MarketService>::class.java
                            ).toList()
                            adapter.loadData(data)
                            mEndless.isLoading = false

                            // Example: if page 1 comes back empty, the empty view is shown. If
                            // page 5 comes back empty, page stays 5 and isLoading is set again.
                            // That is the value it has during a request, and only resetPagination
                            // clears it afterwards.
                            Utils.show(false, my_service_empty)
                            if (data.isEmpty() && page == 1)
                                Utils.show(true, my_service_empty)
                            else if (data.isEmpty())
                                mEndless.isLoading = true
                        } else {
                            refresh_my_service.isRefreshing = false
                            // After a failed page 2, page drops to 1 and isLoading is cleared, so
                            // the next onLoadMore asks for page 2 again.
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
                    }
                } else {
                    // This branch covers both a non-success HTTP status and a null body, and
                    // handles them the same way.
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
                    // page is not lowered on failure, so the retry lambda asks again for the page
                    // that failed.
                    ErrorFragment.show(
                        MainViewHolder.containerId,
                        requireActivity(),
                        getString(StringIds.connection_error_message)
                    ) {
                        loadMyServices()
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
        // The adapter is emptied before page 1 is requested so pages are added to a clean list.
        // isLoading is left as it is.
        adapter.removeAllData()
        Utils.show(true, pv_my_service) // loadingProgress
        loadMyServices()
        // The refresh listener is set here; each pull empties the list and resets paging before
        // fetching page 1.
        refresh_my_service.setOnRefreshListener {
            Utils.show(true, pv_my_service)
            refresh_my_service.isRefreshing = true
            adapter.removeAllData()
            resetPagination()
            loadMyServices()
        }
    }

    /**
     * تنظیم endless scroll
     */
    private fun setupEndlessScroll() {
        // Uses the grid's layout manager, which setupRecyclerView must already have set.
        mEndless = object : EndlessScrollListener(
            rc_my_service.layoutManager!!
        ) {
            override fun onLoadMore() {
                // The flag is set before the request starts; the response handler clears it, or
                // leaves it set when the page has no items.
                this.isLoading = true

                page++

                pvPagination.visibility = View.VISIBLE


                loadMyServices()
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
            MyServicesFragment().apply {
                // The title goes under key_id, the key readArguments reads, which defaults to an
                // empty string.
                arguments = Bundle().apply {
                    /**
                     * ارسال محتوا
                     */
                    putString("key_id", titleService)
                }
            }
    }
}
