/*
 * Runs a name search against the store and lists the hits, and a tap opens the hit's product page.
 * The keyboard's search key and the submit icon both trim the text and call search. search clears
 * old hits, shows the spinner, cancels any request still running and enqueues a new one. Only the
 * reply to the latest request, held in pendingCall, is applied, so a slow answer for an earlier
 * term can't overwrite newer hits. results feeds both the adapter and the tap handler, so a row's
 * position maps to the same item in both.
 */
package ir.braderio.teentaak.View.Fragment.Content.Market

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.model.types.VitrinType
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.SearchAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Model.TitledItem
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MEditText
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.action.MoreClickListener
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Searches the store's products by name; a tapped result opens its product page.
 */
class SearchFragment : BaseFragment(), Callback<JsonObject> {

    private val adapter = MoreAdapter()
    /**
     * Replaced only on a successful reply. The click listener indexes it by adapter position, so
     * it must be the same list that was loaded into the adapter.
     */
    private var results: List<TitledItem> = ArrayList()
    /**
     * The request whose reply counts. Replies to any other call are dropped in onResponse and
     * onFailure.
     */
    private var pendingCall: Call<JsonObject>? = null

    override fun getLayoutId2(): Int = LayoutIds.fragment_search

    private val clickListener = object : MoreClickListener {
        override fun onItemClick(view: View, position: Int) {
            // position comes from the adapter, whose data is this same list, so the lookup matches
            // the tapped row.
            val item = results[position]
            AgeFormatter.openProduct(VitrinType.vitrin_search_type.value, item.id, item, requireActivity())
        }

        override fun onItemLongClick(view: View, position: Int): Boolean = false

        override fun onItemTouch(view: View, event: MotionEvent, position: Int): Boolean = true
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(ViewIds.rc_search).layoutManager =
            LinearLayoutManager(requireContext())
        adapter.register(RegisterItem(LayoutIds.item_search, SearchAdapter::class.java, clickListener))
        adapter.attachTo(requireView().findViewById(ViewIds.rc_search))
        val input = requireView().findViewById<MEditText>(ViewIds.et_search)
        // Text is read when the action fires, not when the field changes, so typing alone sends
        // nothing.
        input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) search(input.text.toString().trim())
            // Returns true only for the search action, so other editor actions keep their default
            // handling.
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        requireView().findViewById<View>(ViewIds.imv_search_submit).setOnClickListener {
            search(input.text.toString().trim())
        }
    }

    private fun search(term: String) {
        // Blank input, after the trim, does nothing: nothing is cleared and no request goes out.
        if (term.isEmpty()) return
        AgeFormatter.hideKeyboard(requireView())
        // Old hits are removed before the request, so while loading the list is empty and the
        // empty view is hidden.
        adapter.removeAllData()
        Utils.show(false, requireView().findViewById(ViewIds.empty_search_data))
        Utils.show(true, requireView().findViewById(ViewIds.pv_search_loading))
        // A cancelled call still reports to onFailure. Retrofit posts that callback later on the
        // main thread, and by then pendingCall already points at the new call, so the check there
        // drops it.
        pendingCall?.cancel()
        pendingCall = ApiProvider.apiService.searchByName(VitrinType.vitrin_search_type.value, term).also { it.enqueue(this) }
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // Reference equality: only the newest call may touch the screen.
        if (call !== pendingCall) return
        val root = view ?: return
        Utils.show(false, root.findViewById(ViewIds.pv_search_loading))
        // A null body leaves the list empty, with no message and no empty view.
        val body = response.body() ?: return
        if (body.parseCheck().status == 1) {
            results = ExpensiveObject.mGson.fromJson(body.getDataArray(), Array<TitledItem>::class.java).toList()
            adapter.loadData(results)
            // A term with no hits returns an empty array, and the empty view is shown.
            Utils.show(results.isEmpty(), root.findViewById(ViewIds.empty_search_data))
        } else {
            // On a failed status, results keeps the previous list while the adapter stays cleared.
            Utils.showMessage(requireActivity(), body.getErrors().message.toString(), "", getString(StringIds.ok))
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        if (call !== pendingCall) return
        if (view == null) return
        Utils.show(false, requireView().findViewById(ViewIds.pv_search_loading))
        // A failure of the current call only; cancelled earlier calls never get this far.
        Utils.showMessage(requireActivity(), getString(StringIds.server_error), "", getString(StringIds.ok))
    }

    companion object {
        fun newInstance(): SearchFragment = SearchFragment().apply { arguments = Bundle() }
    }
}
