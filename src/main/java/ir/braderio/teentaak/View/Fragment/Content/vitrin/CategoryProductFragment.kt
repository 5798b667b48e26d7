/*
 * Shows a two-column grid of showcase categories for one vitrin type, taken from an event item
 * passed in the fragment arguments. onInitView reads the arguments first, then loadCategories
 * picks one of five category endpoints by matching the stored type string and enqueues the call
 * with the fragment itself as callback. onResponse hides the progress view, stops the refresh
 * spinner, parses the body into Showcase items tagged with the type and reloads the shared
 * adapter. A network failure opens an error screen whose retry, like pull-to-refresh, repeats the
 * request.
 */
package ir.braderio.teentaak.View.Fragment.Content.vitrin

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.VitrinPage.MoreProductCategoryAdapter
import ir.braderio.teentaak.Model.EventItem as EventHandler
import ir.braderio.teentaak.Model.catalog.Showcase
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid
import app.model.types.VitrinType
import app.main.AppConfig
import app.main.core.R
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CategoryProductFragment : BaseFragment(), Callback<JsonObject> {
    private lateinit var eventHandler: EventHandler

    /**
     * Holds the vitrine string copied from the event item; if no arguments were set it keeps its
     * default and loadCategories matches no branch, so no request is sent.
     */
    private var category: String = ""
    /**
     * One adapter per fragment instance, reused by every refresh; onResponse empties it before
     * loading new items.
     */
    private val adapter = MoreAdapter()
    override fun getLayoutId2(): Int = R.layout.fragment_category_product

    override fun onInitView(state: Bundle?) {

        // Must run before loadCategories, which branches on the category this call sets.
        readArguments()
        loadCategories()
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_category_product).setOnRefreshListener {
            // onResponse clears this flag on the parsed-response path.
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_category_product).isRefreshing = true
            loadCategories()
        }
    }

    // Requests the category list that matches the showcase type of this page
    private fun loadCategories() {
        Utils.show(true, requireView().findViewById<View>(R.id.pv_category_product))
        // Branches are checked in order and each enqueues exactly one call with this fragment as
        // callback; a type not listed sends nothing.
        if (category == VitrinType.vitrin_game.value) {
            ApiProvider.ApiClient.apiService.getGameCategory(AppConfig.ApiConfig.getServiceId()).enqueue(this)
        } else if (category == VitrinType.vitrin_book.value) {
            ApiProvider.ApiClient.apiService.getBookCategory(AppConfig.ApiConfig.getServiceId()).enqueue(this)
        } else if (category == VitrinType.vitrin_video.value) {
            ApiProvider.ApiClient.apiService.getVideoCategory(AppConfig.ApiConfig.getServiceId()).enqueue(this)
        } else if (category == VitrinType.vitrin_music.value) {
            ApiProvider.ApiClient.apiService.getMusicCategory(AppConfig.ApiConfig.getServiceId()).enqueue(this)
        } else if (category == VitrinType.vitrin_package.value) {
            ApiProvider.ApiClient.apiService.getPackageCategory(AppConfig.ApiConfig.getServiceId()).enqueue(this)
        }
    }

    private fun readArguments() {
        arguments?.let {
            // Expects the EventItem that newInstance stored under "key_data".
            eventHandler = it.getSerializable("key_data") as EventHandler
            eventHandler.title
            category = eventHandler.vitrine
        }
    }

    companion object {
        /**
         * Packs the event item into the arguments Bundle so readArguments can restore it after the
         * fragment is recreated.
         */
        fun newInstance(eventHandler: EventHandler): CategoryProductFragment {
            val bundle = Bundle()
            bundle.putSerializable("key_data", eventHandler)
            val i = CategoryProductFragment()
            i.arguments = bundle
            return i
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        // Shows the error screen in the main container; its retry lambda calls loadCategories
        // again with the same category.
        ErrorFragment.show(MainViewHolder.instance.containerId, requireActivity(), getString(
            R.string.connection_error_message)) {
            loadCategories()
        }
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

        // An unsuccessful response or a null body is ignored, leaving the progress view and
        // refresh state untouched.
        if (response.isSuccessful && response.body() != null) {


            try {
                Utils.show(false, requireView().findViewById<View>(R.id.pv_category_product))
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_category_product).isRefreshing = false

                // A status value of 1 selects the success branch; any other value falls through to
                // the error dialog.
                if (response.body()!!.parseCheck().value == 1) {
                    val dataItems = ExpensiveObject.mGson.fromJson(response.body()!!.getDataArray().asJsonArray,
                        Array<Showcase>::class.java)
                    val stringList = dataItems.toList()
                    for (item in stringList) {
                        // Copies this page's type string into every Showcase before it reaches the
                        // item adapter.
                        item.vitrin = category
                    }
                    requireView().findViewById<RecyclerView>(R.id.rc_category_product).let { it ->
                        it.adapter = adapter
                        // Two columns, vertical scrolling, not reversed.
                        it.layoutManager = RtlGrid(requireContext(), 2, RecyclerView.VERTICAL, false)
                        adapter.register(RegisterItem(R.layout.item_product_category,
                            MoreProductCategoryAdapter::class.java))
                        adapter.startAnimPosition(1)


                        // Clearing first makes a refresh replace the list instead of appending to
                        // it.
                        adapter.removeAllData()
                        adapter.loadData(stringList)
                        adapter.attachTo(it)

                    }
                } else {
                    // Shows the server's error value as text, with an empty second argument and an
                    // OK button.
                    Utils.showMessage(requireContext(),
                        response.body()!!.getErrors().value.toString(),
                        "",
                        getString(R.string.ok))
                }
            } catch (e: Exception) {
                // Any exception here, such as a parse error or requireView failing after the view
                // is gone, is only printed, so the screen stays as it was.
                e.printStackTrace()
            }


        }

    }


}
