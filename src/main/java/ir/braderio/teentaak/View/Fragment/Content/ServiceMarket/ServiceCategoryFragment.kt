/*
 * Fetches the service category list from the API and shows it in a RecyclerView, and
 * pull-to-refresh reloads it. loadCategories shows a progress view and enqueues the request. When
 * the API reports success, the callback hides the progress view and the refresh spinner, then
 * replaces the contents of one long-lived MoreAdapter with the parsed categories. When the API
 * reports an error, it shows that error message. Network failures, and non-successful HTTP
 * responses while the view still exists, open an error screen whose retry action runs
 * loadCategories again.
 */
package ir.braderio.teentaak.View.Fragment.Content.ServiceMarket

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.ServiceMarket.MoreServiceCategoryAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Model.MarketService as ServiceMarket
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ServiceCategoryFragment : BaseFragment() {

    companion object {
        /**
         * Creates the fragment with an empty argument Bundle; this class never reads anything from
         * it.
         */
        fun newInstance(): ServiceCategoryFragment {
            val args = Bundle()
            val fragment = ServiceCategoryFragment()
            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * Kept for the fragment's lifetime, so each reload clears and refills the same adapter rather
     * than building a new one.
     */
    private var adapter = MoreAdapter()

    override fun getLayoutId2(): Int = LayoutIds.fragment_service_category

    override fun onInitView(savedInstanceState: Bundle?) {
        // The first load starts here because loadCategories looks up its views through
        // requireView(), which needs the inflated view.
        loadCategories()

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_category_service).setOnRefreshListener {
            val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_category_service)
            // The spinner is turned off again once the request completes.
            refreshLayout.isRefreshing = true
            loadCategories()
        }
    }

    fun loadCategories() {
        val progress = requireView().findViewById<View>(ViewIds.pv_category_service)
        Utils.show(true, progress)
        // Every branch of this callback looks its views up again through requireView(), because it
        // runs only after the request completes.
        ApiClient.apiService.getServiceCategory().enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                val progress = requireView().findViewById<View>(ViewIds.pv_category_service)
                Utils.show(false, progress)
                val refreshLayout = requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_category_service)
                refreshLayout.isRefreshing = false
                // The retry action repeats the whole load, so the progress view is shown again
                // before the new request.
                ErrorFragment.show(
                    MainViewHolder.containerId,
                    requireActivity(),
                    getString(StringIds.connection_error_message)
                ) {
                    loadCategories()
                }
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val bodyResponse = response

                // A successful status with a null body is not treated as success; it drops to the
                // else-if branch along with HTTP errors.
                if (bodyResponse.isSuccessful && bodyResponse.body() != null) {
                    try {
                        // Only a parseCheck().a() value of 1 takes the success path; any other
                        // value shows the text from getErrors() in a message dialog.
                        if (bodyResponse.body()!!.parseCheck().a() == 1) {
                            // Success Stuff..
                            val progress = requireView().findViewById<View>(ViewIds.pv_category_service)
                            Utils.show(false, progress)
                            val refreshLayout =
                                requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_category_service)
                            refreshLayout.isRefreshing = false

                            // The data array is deserialized with the shared Gson instance into an
                            // array of ServiceMarket and then turned into a List for the adapter.
                            val parsedResults = ExpensiveObject.mGson.fromJson(
                                bodyResponse.body()!!.getDataArray().asJsonArray,
                                Array<ServiceMarket>::class.java
                            ).asList()

                            // Populate Service Category List
                            requireView().findViewById<RecyclerView>(ViewIds.rc_category_service).let {
                                it.adapter = adapter
                                it.layoutManager = RtlGrid(requireContext(), 2, 1, false)
                                adapter.register(RegisterItem(LayoutIds.item_service_category, MoreServiceCategoryAdapter::class.java))
                                adapter.startAnimPosition(1)
                                // Existing rows are cleared before loading, so a pull-to-refresh
                                // replaces the list instead of appending a second copy.
                                adapter.removeAllData()
                                adapter.loadData(parsedResults)
                                adapter.attachTo(it)
                            }
                        } else {
                            // Have Error
                            Utils.show(false, requireView().findViewById<View>(ViewIds.pv_category_service))
                            requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_category_service).isRefreshing = false
                            Utils.showMessage(
                                requireContext(),
                                "${bodyResponse.body()!!.getErrors().a()}",
                                "",
                                getString(StringIds.ok)
                            )
                        }
                    } catch (ex: Exception) {
                        // Exceptions from parsing or binding are only printed to the log, and no
                        // message is shown to the user.
                        ex.printStackTrace()
                    }
                } else if (view != null) {
                    // A non-successful response reuses onFailure with a placeholder Throwable, but
                    // only while the fragment still has a view, because onFailure calls
                    // requireView().
                    onFailure(call, Throwable())
                }
            }
        })
    }

}
