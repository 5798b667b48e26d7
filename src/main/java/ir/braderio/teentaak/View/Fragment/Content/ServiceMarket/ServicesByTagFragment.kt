/*
 * Shows a paged, three-column grid of market services that match a list of tags, which are sent to
 * the server in one request body. The tags arrive through the arguments that newInstance builds,
 * and readArguments reads them back before anything loads. loadData2 is the single network path,
 * used for the first page, for pull-to-refresh, for the endless-scroll listener and for the error
 * screen's retry. The mutable page counter and the listener's isLoading flag are shared among
 * these callers, and the response handler adjusts both.
 */
package ir.braderio.teentaak.View.Fragment.Content.ServiceMarket

import android.os.Bundle
import android.view.View
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.ServiceMarket.MoreServiceProductAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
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
import app.settings.AppConfig
import app.settings.MainViewHolder
import kotlinx.android.synthetic.main.fragment_category_service.*
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ServicesByTagFragment : BaseFragment() {

    /**
     * Filled only by readArguments, so loadData2 must not run before it, or the lateinit access
     * throws.
     */
    private lateinit var tagList: ArrayList<String>
    private var adapter = MoreAdapter()
    private lateinit var mEndless: EndlessScrollListener
    /**
     * The one-based page sent to the server. onLoadMore increments it, a rejected or unsuccessful
     * response steps it back once it is above 1, and a first load or refresh resets it to 1.
     */
    private var page = 1   // صفحه فعلی

    private fun readArguments() {
        val bundle = arguments
        bundle?.apply {
            // Reads the list that newInstance stored under the same key.
            tagList = getSerializable("key_data") as ArrayList<String>
            val txt = getString("key_id", "")

        }
    }

    private fun setupRecycler() {
        rc_category_service.adapter = adapter
        val layoutManager = RtlGrid(
            requireContext(),
            3,
            1,
            false
        )
        rc_category_service.layoutManager = layoutManager
        adapter.register(
            RegisterItem(
                LayoutIds.item_more_service_product,
                MoreServiceProductAdapter::class.java
            )
        )

        adapter.startAnimPosition(1)
        adapter.attachTo(rc_category_service)

    }



    /**
     * Clears the loading flag so scrolling can fetch again after a refresh, including after an
     * empty page had left the flag set.
     */
    private fun resetPagination() {
        mEndless.isLoading = false
        page = 1
    }

    private fun stopLoading() {
        // The flag is cleared before the view check, so the scroll listener recovers even when the
        // response arrives after the view is gone and the progress widgets can no longer be
        // touched.
        mEndless.isLoading = false
        if (view == null) return
        Utils.show(false, pv_category_service)
        Utils.show(false, pvPagination)
        refresh_category_service.isRefreshing = false
    }

    private fun setupEndless() {
        val layoutManager = rc_category_service.layoutManager!!
        mEndless = object : EndlessScrollListener(layoutManager) {
            override fun onLoadMore() {
                // از لود اضافی جلوگیری می‌کند
                mEndless.isLoading = true
                page++
                pvPagination.visibility = View.VISIBLE
                loadData2()
            }

            override fun onFirstVisibleItemChanged(position: Int) {
            }
        }

        rc_category_service.addOnScrollListener(mEndless)

    }

    override fun getLayoutId2(): Int = LayoutIds.fragment_category_service

    override fun onInitView(b: Bundle?) {
        readArguments()
        // The request is asynchronous, so its callback runs after setupRecycler and setupEndless
        // below have attached the adapter and assigned mEndless.
        loadFirstPage()
        setupRecycler()
        setupEndless()

    }

    fun loadData2() {
        // Kotlin's list toString is the request payload, so tags a and b are sent as the text "[a,
        // b]".
        val body = RequestBody.create(MultipartBody.FORM, tagList.toString())
        val apiServices = ApiClient.apiService

        apiServices.serviceTags(
            body,page.toString(),
            AppConfig.getInstance().defaultLimit.toString()

        ).enqueue(object :
            Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                if (!isAdded) return
                ErrorFragment.show(
                    MainViewHolder.containerId,
                    requireActivity(),
                    getString(StringIds.connection_error_message)
                ) {
                    // The retry asks for the same page number again, because the counter is not
                    // changed on failure.
                    loadData2()
                }
            }

            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                if (response.isSuccessful && response.body() != null) {
                    try {
                        val mJson: JsonObject = response.body()!!
                        val mCheck = mJson.parseCheck()
                        // Only a status of exactly 1 counts as success. A missing or different
                        // status goes to the error branch below.
                        if (mCheck.status != null && mCheck.status == 1) {
                            Utils.show(
                               false,
                               pv_category_service
                            )
                            Utils.show(
                               false,
                               pvPagination
                            )
                            refresh_category_service.isRefreshing =false
                            val data: Array<MarketService> =
                                ExpensiveObject.mGson.fromJson(
                                    mJson.getDataArray().asJsonArray,
                                    Array<MarketService>::class.java
                                )
                            adapter.loadData(data.toList())
                            mEndless.isLoading = false
                            Utils.show(false, category_service_empty)
                            // An empty first page shows the empty-state view. An empty later page
                            // leaves isLoading set to true, which stops any further scroll loads
                            // until a refresh resets it.
                            if (data.isEmpty() && page == 1) {
                               Utils.show(
                                   true,
                                   category_service_empty
                                )
                            } else if (data.isEmpty()) {
                                mEndless.isLoading = true
                            }

                        } else {
                            // Stepping back means the next scroll asks for the same page again.
                            // For example, if page 3 is rejected, page is set to 2, and onLoadMore
                            // later raises it to 3 again.
                            if (page > 1) page--
                            stopLoading()
                            Utils.showMessage(
                                requireContext(),
                                mJson.getErrors().message.toString(),
                                "",
                                getString(StringIds.ok)
                            )
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        stopLoading()
                    }
                } else {
                    if (page > 1) page--
                    stopLoading()
                }
            }
        })

    }
    fun loadFirstPage() {
        page = 1
        adapter.removeAllData()
        Utils.show(true, pv_category_service)
        loadData2()

        // Refresh clears the list and pagination and then reloads from page 1. The listener is
        // registered each time loadFirstPage runs.
        refresh_category_service.setOnRefreshListener {
            Utils.show(true, pv_category_service)
            refresh_category_service.isRefreshing =true
            adapter.removeAllData()
            resetPagination()
            loadData2()
        }
    }

    companion object Factory {
        /**
         * The keys match those read by readArguments. Both values go into the fragment's arguments
         * bundle.
         */
        fun newInstance(txt: String, tags: ArrayList<String>): ServicesByTagFragment {
            val b = Bundle()
            b.putSerializable("key_data", tags)
            b.putString("key_id",txt)
            val h = ServicesByTagFragment()
            h.arguments = b
            return h
        }
    }
}
