/*
 * Fetches one store page by the id given to newInstance and fills a list with it. onInitView reads
 * the id, sets up the list and pull to refresh, shows the spinner and calls loadPage. loadPage
 * enqueues a request with this fragment as its Retrofit callback. Every reply, whether from the
 * first load or a refresh, ends both spinners. A good reply replaces all rows, and a bad status or
 * a failed call shows a dialog with one OK button.
 */
package ir.braderio.teentaak.View.Fragment.Content.Market

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.model.types.VitrinType
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.MusicMediaAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Model.catalog.Category
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A music store page, by its page id: its categories and banners, one row each, with pull to
 * refresh. The rows open the songs, the category lists and other pages themselves.
 */
class MarketFragment : BaseFragment(), Callback<JsonObject> {

    /**
     * Holds the rows. It is registered with a single row layout in onInitView, so every loaded
     * Category is drawn by MusicMediaAdapter.
     */
    private val adapter = MoreAdapter()
    /**
     * Empty until onInitView reads it. A missing argument leaves it empty, and it is then sent as
     * is.
     */
    private var pageId = ""

    override fun getLayoutId2(): Int = LayoutIds.fragment_market

    override fun onInitView(savedInstanceState: Bundle?) {
        // Same key that newInstance writes.
        pageId = requireArguments().getString("key_id", "")
        requireView().findViewById<RecyclerView>(ViewIds.rc_market).layoutManager =
            LinearLayoutManager(requireContext())
        adapter.register(RegisterItem(LayoutIds.item_music_media, MusicMediaAdapter::class.java))
        adapter.attachTo(requireView().findViewById(ViewIds.rc_market))
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_market).setOnRefreshListener { loadPage() }
        // Only the first load shows this spinner. A pull to refresh relies on the refresh layout's
        // own indicator, and hideLoading clears both.
        Utils.show(true, requireView().findViewById(ViewIds.pv_market_loading))
        loadPage()
    }

    private fun loadPage() {
        // Asynchronous: the reply comes back to onResponse or onFailure here. Calls are not
        // tracked, so if two refreshes overlap, whichever answers last sets the rows.
        ApiProvider.apiService.getVitrinPage(VitrinType.vitrin_music.value, pageId).enqueue(this)
    }

    private fun hideLoading() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_market).isRefreshing = false
        Utils.show(false, requireView().findViewById(ViewIds.pv_market_loading))
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // The reply can arrive after the view is gone. Without this check, requireView in
        // hideLoading would throw.
        if (view == null) return
        hideLoading()
        // A null body (a non-2xx reply) stops here with the spinners hidden, the old rows kept and
        // no message.
        val body = response.body() ?: return
        // Status 1 is the only value taken as success. Any other value shows the server's own
        // error text.
        if (body.parseCheck().status == 1) {
            val rows = ExpensiveObject.mGson.fromJson(body.getDataArray(), Array<Category>::class.java).toList()
            // A refresh replaces the rows.
            adapter.removeAllData()
            adapter.loadData(rows)
            // The empty view appears only for zero rows. For example, a data array of [] gives 0
            // rows and shows it over the emptied list.
            Utils.show(rows.isEmpty(), requireView().findViewById(ViewIds.empty_market_data))
        } else {
            Utils.showMessage(requireActivity(), body.getErrors().message.toString(), "", getString(StringIds.ok))
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        if (view == null) return
        hideLoading()
        // A network or parse failure gets the generic server error message, not the cause.
        Utils.showMessage(requireActivity(), getString(StringIds.server_error), "", getString(StringIds.ok))
    }

    companion object {
        /**
         * The page id reaches the fragment only through this argument. A bare MarketFragment()
         * would throw in requireArguments.
         */
        fun newInstance(id: String): MarketFragment = MarketFragment().apply {
            arguments = Bundle().apply { putString("key_id", id) }
        }
    }
}
