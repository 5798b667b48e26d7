/*
 * Shows one category's market services as a paged grid loaded from the server, with
 * pull-to-refresh and load-more on scroll. onInitView reads the arguments, chooses a column count
 * and item layout from the display value, starts the first request, and attaches an endless scroll
 * listener. Each scroll-triggered request raises page, and the Retrofit callback hands the parsed
 * list to the shared MoreAdapter. The fields page and mEndless.isLoading are shared by the
 * listener, the refresh handler and both callbacks to decide which page is asked for and whether
 * more may be requested.
 */
package ir.braderio.teentaak.View.Fragment.Content.ServiceMarket

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.ServiceMarket.MoreProductHorizontalAdapter
import ir.braderio.teentaak.Controller.Adapter.ServiceMarket.MoreProductVerticalAdapter
import ir.braderio.teentaak.Controller.Adapter.ServiceMarket.MoreServiceProductAdapter
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Model.MarketService
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RtlGrid
import app.common.main.R
import app.model.types.ListOrientation
import app.navigation.support.ErrorFragment
import app.settings.AppConfig as helper
import app.settings.MainViewHolder
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CategoryServiceFragment : BaseFragment() {

    companion object {
        /**
         * Stores the four strings under the keys that readArguments reads back, so a key renamed
         * here must be renamed there too.
         */
        fun newInstance(txt: String, catId: String, tileid: String, disPlay: String): CategoryServiceFragment {

            val args = Bundle()
            args.putString("title", txt)
            args.putString("categoryId", catId)
            args.putString("tileId", tileid)
            args.putString("display", disPlay)

            val fragment = CategoryServiceFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * These start empty and stay empty when arguments are missing; the request is then sent with
     * empty ids, and the empty display value selects the three-column fallback layout.
     */
    private var categoryId = ""
    private var tileId = ""
    private var display = "";

    override fun getLayoutId2(): Int {
        return R.layout.fragment_category_service;
    }

    /**
     * The order matters: setupRecyclerView branches on display and the request uses categoryId and
     * tileId, so readArguments runs first, and setupEndlessScroll needs the layout manager that
     * setupRecyclerView installs.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()
        initRefresh()
        setupRecyclerView()
        setupEndlessScroll()
    }

    private fun readArguments() {
        arguments?.let {
            val title = it.getString("title", "");

            categoryId = it.getString("categoryId", "");
            tileId = it.getString("tileId", "");
            display = it.getString("display", "");

        }
    }

    /**
     * One adapter instance is shared by the recycler setup, the refresh handler and the response
     * callback.
     */
    private val adapter = MoreAdapter();
    private lateinit var mEndless: EndlessScrollListener;

    private fun setupRecyclerView() {
        val rv = requireView().findViewById<RecyclerView>(R.id.rc_category_service);
        // A Vertical value gives a two-column grid, a Horizontal value gives a single column, and
        // any other value, empty included, gives three columns with the service item layout; each
        // branch registers exactly one item type.
        if (display == ListOrientation.Vertical.value) {
            rv.adapter = adapter;
            rv.layoutManager = RtlGrid(requireContext(), 2, RecyclerView.VERTICAL, false);
            adapter.register(RegisterItem(R.layout.item_more_product_vertical, MoreProductVerticalAdapter::class.java));
            adapter.startAnimPosition(1);
            adapter.attachTo(rv);
        } else if (display == ListOrientation.Horizontal.value) {
            rv.adapter = adapter;
            rv.layoutManager = RtlGrid(requireContext(), 1, RecyclerView.VERTICAL, false);
            adapter.register(RegisterItem(R.layout.item_more_product_horizontal, MoreProductHorizontalAdapter::class.java));
            adapter.startAnimPosition(1);
            adapter.attachTo(rv);
        } else {
            rv.adapter = adapter;
            rv.layoutManager = RtlGrid(requireContext(), 3, RecyclerView.VERTICAL, false);
            adapter.register(RegisterItem(R.layout.item_more_service_product, MoreServiceProductAdapter::class.java));
            adapter.startAnimPosition(1);
            adapter.attachTo(rv);
        }
    }


    /**
     * Pages are 1-based and sent to the server as a string together with the configured default
     * limit.
     */
    private var page: Int = 1;

    /**
     * Clearing isLoading matters after an empty later page has left the listener blocked with
     * isLoading set to true.
     */
    private fun resetPagination() {
        mEndless.isLoading = false;
        page = 1;
    }

    private fun setupEndlessScroll() {
        val rv = requireView().findViewById<RecyclerView>(R.id.rc_category_service);
        // The non-null assertion throws unless setupRecyclerView has already set a layout manager.
        mEndless = object : EndlessScrollListener(rv.layoutManager!!) {
            override fun onLoadMore() {
                // The flag is set before the request goes out, and each response path clears it
                // again, apart from the empty-page case below.
                mEndless.isLoading = true;
                // When page is 1, a scroll to the end asks for page 2.
                page++;

                requireView().findViewById<ProgressView>(R.id.pvPagination).visibility = View.VISIBLE;
                loadCategoryServices();
            }

            override fun onFirstVisibleItemChanged(newFirst: Int) {

            }

        };
        rv.addOnScrollListener(mEndless);
    }

    fun loadCategoryServices() {
        ApiClient.getApiService().getServiceMarketCategory(
            categoryId,
            tileId,
            page.toString(),
            helper.getInstance().defaultLimit.toString()
        ).enqueue(
            object : Callback<JsonObject> {
                // Hides both indicators and offers a retry that requests the current page again;
                // the try block absorbs exceptions such as requireView throwing once the view is
                // gone.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    try {
                        Utils.show(false, requireView().findViewById<View>(R.id.pv_category_service));
                        var refreshSwipe = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_category_service);

                        refreshSwipe.isRefreshing = false;
                        val c = MainViewHolder.instance.containerId;
                        ErrorFragment.show(c, requireActivity(), getString(R.string.connection_error_message)) {
                            loadCategoryServices();
                        }
                    } catch (ex: Exception) {
                    }
                }

                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    // A null view here means the fragment's view is already gone, so nothing is
                    // updated.
                    if (!response.isSuccessful || response.body() == null) {
                        // The screen stays: the indicators stop, the same page can be asked for
                        // again, and a server error is shown.
                        val root = view ?: return
                        Utils.show(false, root.findViewById<View>(R.id.pv_category_service));
                        Utils.show(false, root.findViewById<ProgressView>(R.id.pvPagination));
                        root.findViewById<SwipeRefreshLayout>(R.id.refresh_category_service).isRefreshing = false;
                        // This undoes the increment from onLoadMore: if page 3 fails, page goes
                        // back to 2 and the next scroll asks for 3 again, while page 1 is never
                        // lowered.
                        if (page > 1) page--;
                        mEndless.isLoading = false;
                        Utils.showMessage(requireContext(), getString(R.string.server_error), "", getString(R.string.ok));
                        return
                    }
                    try {

                        val body = response.body()
                        // The request only counts as successful when the check value is exactly 1;
                        // a null value or any other number shows the server's error text instead.
                        val has = parseCheck(body!!).value;
                        if (has == null || has != 1) {
                            Utils.show(false, requireView().findViewById<View>(R.id.pv_category_service));
                            Utils.show(false, requireView().findViewById<ProgressView>(R.id.pvPagination));
                            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_category_service).isRefreshing = false;
                            if (page > 1) page--;
                            mEndless.isLoading = false;
                            Utils.showMessage(
                                requireContext(),
                                getErrors(body).value.toString(),
                                "",
                                getString(R.string.ok)
                            );
                            return;
                        }
                        Utils.show(false, requireView().findViewById<View>(R.id.pv_category_service));
                        Utils.show(false, requireView().findViewById<ProgressView>(R.id.pvPagination));


                        var refreshSwipe = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_category_service);
                        refreshSwipe.isRefreshing = false;
                        // The data array is parsed with the shared Gson instance into
                        // MarketService objects.
                        val values = ExpensiveObject.mGson.fromJson(getDataArray(body).asJsonArray, Array<MarketService>::class.java).toList();
                        adapter.loadData(values);
                        mEndless.isLoading = false;
                        // An empty first page shows the empty-state view. An empty later page
                        // leaves isLoading true, which stops further load-more requests until a
                        // refresh calls resetPagination.
                        if (values.isEmpty() && page == 1) {
                            Utils.show(true, requireView().findViewById<View>(R.id.category_service_empty));
                        } else if (values.isEmpty()) {
                            // No more pages to load
                            mEndless.isLoading = true;
                        }

                    } catch (ex: Exception) {
                        // Parsing errors, and errors from a view that is already gone, are only
                        // printed.
                        ex.printStackTrace()
                    }
                }
            }
        )
    }

    private fun initRefresh() {
        // The first load happens here, before the endless listener exists, and shows the
        // full-screen progress view instead of the pagination one.
        page = 1;
        adapter.removeAllData();
        Utils.show(true, requireView().findViewById<View>(R.id.pv_category_service));

        loadCategoryServices()
        val refreshSwipe = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_category_service);
        // A refresh hides the empty-state view, empties the adapter and resets the page and
        // loading flag before requesting page 1, so old rows are not mixed with new ones.
        refreshSwipe.setOnRefreshListener {
            Utils.show(true, requireView().findViewById<View>(R.id.pv_category_service));
            Utils.show(false, requireView().findViewById<View>(R.id.category_service_empty));
            refreshSwipe.isRefreshing = true;

            adapter.removeAllData();
            resetPagination();
            loadCategoryServices()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
