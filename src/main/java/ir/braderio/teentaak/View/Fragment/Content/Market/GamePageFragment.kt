/*
 * Loads one game showcase from the server and lists its games, with pull-to-refresh and an
 * empty-state view. The showcase id goes into the arguments in newInstance, is read back in
 * onInitView, and is sent by loadVitrinPage with the fragment itself as the Retrofit callback.
 * onResponse and onFailure stop the refresh spinner and loading view, then either fill the list or
 * show a message. readArguments has to run before the first request, because the request uses
 * vitrinId.
 */
package ir.braderio.teentaak.View.Fragment.Content.Market

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.GameMediaAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Model.catalog.Category
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import app.main.AppConfig
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.model.types.VitrinType
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fragment is its own Callback, so each request queued in loadVitrinPage reports to this
 * instance's onResponse or onFailure.
 */
class GamePageFragment : BaseFragment(), Callback<JsonObject> {
    companion object {
        /**
         * Stores the showcase id under "key_id", the same key readArguments reads back.
         */
        fun newInstance(id: String): GamePageFragment {
            val b = Bundle().also {
                it.run {
                    putString("key_id", id)
                }
            }
            return GamePageFragment().also { it.arguments = b
            }
        }
    }

    /**
     * Showcase id sent with each request. It stays an empty string when there are no arguments or
     * the key is missing.
     */
    private var vitrinId = ""

    /**
     * A single adapter serves the fragment's whole lifetime; the getter returns this same
     * instance.
     */
    private val _moreAdapter = MoreAdapter()
    private val moreAdapter get() = _moreAdapter
    /**
     * Holds the list parsed from the latest status-1 response; each success replaces it.
     */
    private var games: List<Category> = ArrayList()

    private fun readArguments() {
        arguments?.let { bundle ->
            vitrinId = bundle.getString("key_id", "")
        }
    }

    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_game_page
    }

    override fun onInitView(mSavedInstanceState: Bundle?) {

        readArguments()
        // Sets the auth header with the game showcase type before the first request is queued
        // below.
        AppConfig.setAuthHeader(VitrinType.vitrin_game.value)

        try {

            loadVitrinPage()

            // Pull-to-refresh clears the list, shows the loading view and reloads. The spinner and
            // loading view are hidden again in onResponse or onFailure.
            requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_game_page).setOnRefreshListener {
                moreAdapter.removeAllData()
                Utils.show(true,requireView().findViewById<View>(ViewIds.pv_game_page_loading))
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_game_page).isRefreshing = true
                loadVitrinPage()
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun loadVitrinPage() {
        try {
            // Clears the shown rows before every request, so a reload does not add to the old
            // list.
            moreAdapter.removeAllData()
            // The first argument is always "1"; the second is the id from the arguments.
            ApiClient.getApiService().getVitrinPage("1",vitrinId)
                .enqueue(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        // A reply can arrive after the view is destroyed. requireView would then throw, so the
        // method returns without touching the UI.
        if (view == null) return
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_game_page).isRefreshing = false
        Utils.show(false,requireView().findViewById<View>(ViewIds.pv_game_page_loading))
        Utils.showMessage(requireActivity(), getString(StringIds.server_error), "", getString(StringIds.ok))
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

        if (response.isSuccessful) {

            // When the body is null, nothing is shown and the spinner is left as it is.
            response.body()?.let { response ->
                try {

                    requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_game_page).isRefreshing = false
                    Utils.show(false,requireView().findViewById<View>(ViewIds.pv_game_page_loading))

                    // status 1 carries the game list, anything else an error message
                    when (response.parseCheck().status) {

                        1 -> {
                            // Gson reads the data array as Category[] and turns it into a list; an
                            // empty array gives an empty list.
                            games = ExpensiveObject.mGson.fromJson(
                                response.getDataArray(),
                                Array<Category>::class.java
                            ).toList()

                            requireView().findViewById<RecyclerView>(ViewIds.rc_game_page).layoutManager =
                                LinearLayoutManager(activity!!)
                            // Binds the row layout to GameMediaAdapter before data is loaded, so
                            // each Category gets that view holder.
                            moreAdapter.register(
                                RegisterItem(
                                    LayoutIds.item_game_media, GameMediaAdapter::class.java
                                )
                            )
                            moreAdapter.startAnimPosition(1)
                            moreAdapter.loadData(games)
                            moreAdapter.attachTo(requireView().findViewById<RecyclerView>(ViewIds.rc_game_page))
                            // Example: a response whose data is [] shows the empty-state view over
                            // the now-empty list.
                            Utils.show(games.isEmpty(),requireView().findViewById<View>(ViewIds.empty_game_page_data))

                        }

                        else -> {
                            // Shows the server's error message in a dialog that has only an OK
                            // button.
                            Utils.showMessage(
                                activity!!,
                                response.getErrors().message.toString(),
                                "",
                                activity!!.getString(StringIds.ok)
                            )
                        }
                    }
                } catch (e: Exception) {
                }

            }
        }
    }

}
