/*
 * Shows a paged, pull-to-refresh list of products filtered by showcase type, category, sort order
 * and tags, with the item layout picked by a display mode. onInitView reads the arguments, builds
 * the grid, attaches a scroll listener and sends the first request, in that order, because each
 * step reads state set by the one before. Every list request goes back to this fragment as its
 * Retrofit callback, and the EndlessScrollListener's currentPage and isLoading are the paging
 * state shared by requestData, onLoadMore and onResponse. Swipe-to-refresh clears the adapter and
 * starts paging again.
 */
package ir.braderio.teentaak.View.Fragment.Content.vitrin

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.VitrinPage.MoreVitrinProductAdapter
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.VitrinPage.VitrinProductHorizontalAdapter
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.VitrinPage.VitrinProductVerticalAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Model.catalog.BaseProduct
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RtlGrid
import app.main.AppConfig
import app.main.R
import app.model.types.ListOrientation
import app.model.types.VitrinType
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder
import app.settings.AppConfig as helper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implementing Callback lets every enqueue in requestData hand its result to onResponse or
 * onFailure on this same instance.
 */
class ProductFilterListFragment : BaseFragment(), Callback<JsonObject> {

    /**
     * One adapter serves the whole lifetime of the fragment; reloadData empties it rather than
     * replacing it, so the item type registered in setupRecyclerView stays in force.
     */
    private val adapter = MoreAdapter()

    /**
     * These lateinit fields are set only in readArguments; a fragment built without arguments
     * leaves them unset, and the first read of display in setupRecyclerView throws.
     */
    private lateinit var vitrin: String
    private lateinit var endless: EndlessScrollListener
    private lateinit var categoryId: String
    private lateinit var order: String
    private lateinit var display: String
    private lateinit var tagList: ArrayList<Int>

    companion object {
        // The bundle keys here must match the ones readArguments reads; note that display is the
        // third parameter and order the fourth.
        fun newInstance(
            vitrine: String,
            catId: String,
            disPlay: String,
            orders: String,
            tags: ArrayList<Int>
        ):
                ProductFilterListFragment {
            val arg = Bundle()
            arg.putString("vitrin", vitrine)
            arg.putString("categoryId", catId)
            arg.putString("order", orders)
            arg.putString("display", disPlay)
            // Stored as Serializable, so readArguments gets back a plain ArrayList and converts
            // each element itself.
            arg.putSerializable("tagList", tags)
            val frag = ProductFilterListFragment()
            frag.arguments = arg

            return frag
        }
    }

    override fun getLayoutId2(): Int {
        return R.layout.fragment_product_filter_list

    }

    @SuppressLint("WrongConstant")
    override fun onInitView(savedInstanceState: Bundle?) {
        // readArguments must run first, since setupRecyclerView branches on display and
        // requestData reads vitrin, order, categoryId and tagList.
        readArguments()
        setupRecyclerView()
        // setupPagination reads the layout manager set by setupRecyclerView, and requestData reads
        // endless.currentPage, so these calls cannot be reordered.
        setupPagination()
        // The full-screen progress view stays up until onResponse hides it after a successful HTTP
        // reply.
        Utils.show(true, requireView().findViewById(R.id.pv_category_product))
        requestData()
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_category_product)
            .setOnRefreshListener {
                reloadData()
            }
    }

    private fun reloadData() {
        // Empties the list before endless is reset and the first page is requested again, so rows
        // from the old pages do not stay ahead of the new ones.
        adapter.removeAllData()
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_category_product).isRefreshing = true
        endless.reset()
        requestData()
    }

    private fun readArguments() {
        arguments?.let {
            vitrin = it.getString("vitrin", "")
            categoryId = it.getString("categoryId", "")
            order = it.getString("order", "")
            display = it.getString("display", "")
            // A section's tag ids come from JSON as numbers (Gson reads them as 3.0); the list query sends whole ids.
            tagList = ArrayList((it.getSerializable("tagList") as ArrayList<*>).map { id -> (id as Number).toInt() })
        }

    }

    @SuppressLint("WrongConstant")
    private fun setupRecyclerView() {
        // display picks the span count and item type: the vertical value gives 2 columns, the
        // horizontal value gives 1, and any other value, including an empty string, gives 3
        // columns of the "more" item.
        if (display == ListOrientation.Vertical.value) {
            requireView().findViewById<RecyclerView>(R.id.rc_category_product).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.rc_category_product).layoutManager =
                RtlGrid(requireContext(), 2, RecyclerView.VERTICAL, false)
            adapter.register(RegisterItem(R.layout.item_vitrin_product_vertical, VitrinProductVerticalAdapter::class.java))
            adapter.startAnimPosition(1)
            adapter.attachTo(requireView().findViewById(R.id.rc_category_product))

        } else if (display == ListOrientation.Horizontal.value) {
            requireView().findViewById<RecyclerView>(R.id.rc_category_product).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.rc_category_product).layoutManager =
                RtlGrid(requireContext(), 1, RecyclerView.VERTICAL, false)
            adapter.register(RegisterItem(R.layout.item_vitrin_product_horizontal, VitrinProductHorizontalAdapter::class.java))
            adapter.startAnimPosition(1)
            adapter.attachTo(requireView().findViewById(R.id.rc_category_product))
        } else {
            requireView().findViewById<RecyclerView>(R.id.rc_category_product).adapter = adapter
            requireView().findViewById<RecyclerView>(R.id.rc_category_product).layoutManager =
                RtlGrid(requireContext(), 3, RecyclerView.VERTICAL, false)
            adapter.register(RegisterItem(R.layout.item_more_vitrin_product, MoreVitrinProductAdapter::class.java))
            adapter.startAnimPosition(1)
            adapter.attachTo(requireView().findViewById(R.id.rc_category_product))

        }
    }

    private fun setupPagination() {
        val layoutManager = requireView().findViewById<RecyclerView>(R.id.rc_category_product)
            .layoutManager
        // The !! throws if no layout manager was set, which is why setupRecyclerView must run
        // first.
        endless = object : EndlessScrollListener(layoutManager!!) {
            // Left empty; only onLoadMore drives loading.
            override fun onFirstVisibleItemChanged(item: Int) {
            }

            override fun onLoadMore() {
                // Marks a load in flight so scrolling does not fire another page; only a
                // response it parses clears it.
                endless.isLoading = true
                endless.currentPage++
                Utils.show(
                    true,
                    requireView().findViewById<ProgressView>(R.id.pvPagination),
                )

                requestData()
            }


        }
        // Adding the listener after the adapter and layout manager are in place lets it measure
        // scroll position against the real items.
        requireView()
            .findViewById<RecyclerView>(R.id.rc_category_product)
            .addOnScrollListener(endless)
    }

    fun requestData() {
        // Every branch sends the same query shape: page, default page size, order, categoryId,
        // tags and service id. tagList.toString() sends the list text, so ids 3 and 7 go out as
        // "[3, 7]". If vitrin matches no branch, no request is sent and the progress views stay
        // visible.
        when (vitrin) {
            VitrinType.vitrin_game.value -> {
                ApiProvider.ApiClient.getApiService().getGameList(
                    endless.currentPage,
                    helper.getInstance().defaultLimit,
                    order,
                    categoryId,
                    tagList.toString(),
                    AppConfig.ApiConfig.getServiceId()
                ).enqueue(this)
            }
            VitrinType.vitrin_book.value -> {
                ApiProvider.ApiClient.getApiService().getBookList(
                    endless.currentPage,
                    helper.getInstance().defaultLimit,
                    order,
                    categoryId,
                    tagList.toString(),
                    AppConfig.ApiConfig.getServiceId()
                ).enqueue(this)
            }
            VitrinType.vitrin_video.value -> {
                ApiProvider.ApiClient.getApiService().getVideoList(
                    endless.currentPage,
                    helper.getInstance().defaultLimit,
                    order,
                    categoryId,
                    tagList.toString(),
                    AppConfig.ApiConfig.getServiceId()
                ).enqueue(this)
            }
            VitrinType.vitrin_music.value -> {
                ApiProvider.ApiClient.getApiService().getMusicList(
                    endless.currentPage,
                    helper.getInstance().defaultLimit,
                    order,
                    categoryId,
                    tagList.toString(),
                    AppConfig.ApiConfig.getServiceId()
                ).enqueue(this)

            }
            VitrinType.vitrin_package.value -> {
                ApiProvider.ApiClient.getApiService().getPackageList(
                    endless.currentPage,
                    helper.getInstance().defaultLimit,
                    order,
                    categoryId,
                    tagList.toString(),
                    AppConfig.ApiConfig.getServiceId()
                ).enqueue(this)


            }

        }
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // A reply that is not successful, or that has no body, changes nothing, so the progress
        // views and isLoading keep their current state.
        if (response.isSuccessful && response.body()!= null){
            // Any exception thrown while parsing the reply or touching views is only printed, so a
            // bad payload leaves the list as it was.
            try {
            Utils.show(false, requireView().findViewById(R.id.pv_category_product))
            Utils.show(false, requireView().findViewById<ProgressView>(R.id.pvPagination))
            val result = response.body()!!
            // A first value of 1 from parseCheck takes the success path; every other value is
            // handled as a refused request.
            if (result.parseCheck().first == 1) {

                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_category_product).isRefreshing = false
                // Clearing isLoading before the rows are added lets the next scroll near the end
                // trigger onLoadMore for the following page.
                endless.isLoading = false
                // Gson maps the data array onto BaseProduct objects; an empty array adds no rows.
                adapter.loadData(
                    ExpensiveObject.mGson.fromJson(
                        result.getDataArray().asJsonArray,
                        Array<BaseProduct>::class.java
                    ).asList()
                )

            } else {
                // Example: while page 2 is shown, onLoadMore raises currentPage to 3; if page 3 is
                // refused, the else branch lowers it back to 2 and clears isLoading.
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_category_product).isRefreshing = false
                // The error dialog appears only when no page load is in flight, so errors while
                // paging are not shown; the refused page is asked for again on the next scroll.
                if (!endless.isLoading)
                    Utils.showMessage(
                        requireContext(),
                        "${result.getErrors().first}",
                        "",
                        getString(R.string.ok)
                    )
                else { endless.currentPage--; endless.isLoading = false }
            }

            } catch (e: Exception) {
                // Printing the stack trace is the only handling, so the user sees no message for
                // these failures.
                e.printStackTrace()
            }

        }

    }
    /**
     * Called on network or conversion failure; currentPage and isLoading are left as they were, so
     * the retry asks for the same page.
     */
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        // requireActivity and getString throw when the fragment is detached, so a late failure
        // after leaving the screen is dropped.
        if (!isAdded) return
        ErrorFragment.show(
            MainViewHolder.containerId, requireActivity(), getString(R.string.connection_error_message)
        ) { requestData() }
    }
}
