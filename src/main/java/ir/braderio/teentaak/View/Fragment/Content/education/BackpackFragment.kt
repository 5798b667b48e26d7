/*
 * Shows a paged, single-column list of CourseHistory entries for one order id, with
 * pull-to-refresh and load-more on scroll. loadBackpack requests the current page and parses the
 * JSON body by hand. On success it loads the items into the shared adapter and updates
 * endlessListener.isLoading. page, endlessListener and the adapter are shared between the refresh
 * listener, the scroll listener and the response callbacks. Because of that, the refresh listener
 * resets page to 1, and onLoadMore raises it before calling loadBackpack.
 */
package ir.braderio.teentaak.View.Fragment.Content.education

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.AppConfig
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.Education.MoreBackpackAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Model.CourseHistory
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RtlGrid
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BackpackFragment:BaseFragment() {
    private var adapter = MoreAdapter()
    /**
     * Filled from the "key_id" argument and sent as the first argument of getBackpackMore.
     */
    private var orderId = ""

    /**
     * Pages are one-based and sent as strings along with pageSize. For example, the third
     * scroll-triggered load sends "4" and "10".
     */
    private var page = 1
    private var pageSize = 10
    /**
     * Assigned in setupEndlessScroll during onInitView. The response callbacks read it, and
     * Retrofit posts them to the main thread after onInitView returns, so it is set by the time
     * they run.
     */
    private lateinit var endlessListener: EndlessScrollListener

    override fun getLayoutId2() = LayoutIds.fragment_backpack

    override fun onDestroyView() {

        super.onDestroyView()
    }

    /**
     * loadBackpack is enqueued before the recycler and scroll listener exist. This works because
     * its callback cannot run until this method has finished on the main thread.
     */
    override fun onInitView(state: Bundle?) {
        page=1
        readArguments()
        loadBackpack()
        setupRecycler()
        setupEndlessScroll()
        // Going back to page 1 makes the response replace the list rather than add to it.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_backpack).setOnRefreshListener {
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_backpack).isRefreshing = true
            page = 1
            loadBackpack()
        }
    }

    /**
     * The page number is read when the request is built. Callers must change page before calling,
     * not after.
     */
    private fun loadBackpack(){
        Utils.show(true, requireView().findViewById<View>(ViewIds.pv_backpack))
        ApiClient.getApiService()
            .getBackpackMore(orderId,AppConfig.ApiConfig.getServiceId(),page.toString(), pageSize.toString())
            .enqueue(object : Callback<JsonObject?> {
                override fun onResponse(
                    call: Call<JsonObject?>,
                    response: Response<JsonObject?>
                ) {
                    if (response.isSuccessful && response.body() != null) {
                        try {
                            response.body()?.let {
                                // A parsed data value of 1 marks success. Anything else is treated
                                // as a refused page.
                                val parseCheck = it.parseCheck()
                                if (parseCheck.data==1){
                                    Utils.show(false, requireView().findViewById<View>(ViewIds.pv_backpack))
                                    Utils.show(false, requireView().findViewById<ProgressView>(ViewIds.pvPagination))
                                    requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_backpack).isRefreshing = false

                                    // The body's data array is turned into CourseHistory objects
                                    // by the shared Gson instance and then into a list.
                                    val jsonList = (ExpensiveObject.mGson.fromJson(it.getDataArray().asJsonArray, Array<CourseHistory>::class.java)).toList()

                                    // The first page replaces whatever is shown
                                    if (page == 1){
                                        adapter.removeAllData()
                                    }
                                    adapter.loadData(jsonList!!)
                                    // The next page may load once this one is in; an empty page ends the list.
                                    endlessListener.isLoading = jsonList.isEmpty()
                                }else {
                                    // The same indicators are hidden on refusal, so no spinner is
                                    // left running.
                                    Utils.show(false, requireView().findViewById<View>(ViewIds.pv_backpack))
                                    Utils.show(false, requireView().findViewById<ProgressView>(ViewIds.pvPagination))
                                    requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_backpack).isRefreshing = false
                                    // The refused page is asked for again on the next scroll.
                                    if (page > 1) page--
                                    endlessListener.isLoading = false
                                    // The dialog shows the error code from the body, not a
                                    // message.
                                    Utils.showMessage(
                                        context!!,
                                        it.getErrors().code.toString(),
                                        "",
                                        context!!.getString(StringIds.ok)
                                    )
                                }
                            }
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }

                }

                // Network failure leaves page unchanged, so the retry asks for the same page
                // again. For example, a failed page 3 retries page 3.
                override fun onFailure(call: Call<JsonObject?>, e: Throwable) {
                    try {
                        Utils.show(false, requireView().findViewById<View>(ViewIds.pv_backpack))
                        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_backpack).isRefreshing=false
                        ErrorFragment.show(
                            MainViewHolder.containerId,
                            requireActivity(),
                            getString(StringIds.connection_error_message)
                        ) { loadBackpack() }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            })
    }

    private fun readArguments() {
        arguments?.let {
            // The default "" applies when the key is absent.
            orderId = it.getString("key_id", "")
        }

    }

    companion object {

        /**
         * The value goes into the arguments under "key_id", where readArguments reads it as
         * orderId.
         */
        fun newInstance(orderList: String): BackpackFragment {
            val bundle = Bundle()
            bundle.putString("key_id", orderList)
            val fragment = BackpackFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
    /**
     * Builds a single-column grid and registers item_backpack with MoreBackpackAdapter. It clears
     * the adapter before attaching it to rc_backpack.
     */
    private fun setupRecycler() {
        requireView().findViewById<RecyclerView>(ViewIds.rc_backpack).adapter = adapter
        val manger = RtlGrid(requireContext(), 1,RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(ViewIds.rc_backpack).layoutManager = manger

        adapter.register(RegisterItem(LayoutIds.item_backpack, MoreBackpackAdapter::class.java))
        adapter.startAnimPosition(1)
        adapter.removeAllData()

        adapter.attachTo(requireView().findViewById<RecyclerView>(ViewIds.rc_backpack))
    }

    private fun setupEndlessScroll() {
         // This uses the layout manager that setupRecycler installed, so setupRecycler must run
         // first. Otherwise the !! throws.
         endlessListener = object : EndlessScrollListener(requireView().findViewById<RecyclerView>(ViewIds.rc_backpack).layoutManager!!) {
            override fun onFirstVisibleItemChanged(firstVisibleItem: Int) {
            }

            // Requests the next page when the list is scrolled to its end
            override fun onLoadMore() {
                // Stays true until a response sets it again, either false after a refused page or
                // true after an empty success.
                endlessListener.isLoading=true
                // The page advances before the request, so loadBackpack asks for the next page.
                // The pagination progress stays visible until a response hides it.
                page++
                requireView().findViewById<ProgressView>(ViewIds.pvPagination).visibility = View.VISIBLE
                loadBackpack()
            }
        }
        requireView().findViewById<RecyclerView>(ViewIds.rc_backpack).addOnScrollListener(endlessListener)
    }
}
