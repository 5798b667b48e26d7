/*
 * Fetches a ranked player list for the EventItem passed in arguments and shows it. onInitView
 * reads the event, prepares the list and the refresh gesture, then calls loadBoard, which sends
 * the request with the fragment itself as the Retrofit callback. onResponse and onFailure both
 * hide the loading indicators before showing players or a message, and a refresh sends the same
 * request again.
 */
package ir.braderio.teentaak.View.Fragment.Content.competition

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.settings.AppConfig
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.Model.Player
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import social.aan.app.norsabex.adapter.ranking.PlayerAdapter

/**
 * The scoreboard of a tile's program: the top players, ranked, with pull to refresh.
 */
class CompetitionFragment : BaseFragment(), Callback<JsonObject> {

    private lateinit var eventData: EventItem

    override fun getLayoutId2(): Int = LayoutIds.fragment_competition

    override fun onInitView(savedInstanceState: Bundle?) {
        // requireArguments throws when the fragment has no arguments, and the cast throws when
        // "key_data" is missing, so the fragment must be created through newInstance.
        eventData = requireArguments().getSerializable("key_data") as EventItem
        requireView().findViewById<RecyclerView>(ViewIds.rc_more_player).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_competition).setOnRefreshListener { loadBoard() }
        Utils.show(true, requireView().findViewById(ViewIds.pv_competition_loading))
        loadBoard()
    }

    private fun loadBoard() {
        // Only one page of up to defaultLimit players is asked for.
        ApiProvider.apiService.getScoreBoard(eventData.program, AppConfig.getInstance().defaultLimit).enqueue(this)
    }

    private fun hideLoading() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_competition).isRefreshing = false
        Utils.show(false, requireView().findViewById(ViewIds.pv_competition_loading))
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // The reply can arrive after the view is destroyed, and requireView would then throw.
        if (view == null) return
        hideLoading()
        // Loading is hidden before this check, so a reply with no body stops the spinners without
        // any message.
        val body = response.body() ?: return
        // Only a status of exactly 1 counts as success, so a null status shows the server error.
        if (body.parseCheck().status == 1) {
            // data.users holds the ranked players, best first.
            val players = body.getData().get("users")
                ?.let { ExpensiveObject.mGson.fromJson(it, Array<Player>::class.java).toList() }
                ?: emptyList()
            // A new adapter replaces the old one, so a refresh redraws the list instead of adding
            // to it.
            requireView().findViewById<RecyclerView>(ViewIds.rc_more_player).adapter =
                PlayerAdapter(requireContext(), players)
            // A missing "users" key gives an empty list and shows the empty view.
            Utils.show(players.isEmpty(), requireView().findViewById(ViewIds.empty_competition_data))
        } else {
            Utils.showMessage(requireActivity(), body.getErrors().message.toString(), "", getString(StringIds.ok))
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        if (view == null) return
        hideLoading()
        Utils.showMessage(requireActivity(), getString(StringIds.server_error), "", getString(StringIds.ok))
    }

    companion object {
        fun newInstance(eventData: EventItem): CompetitionFragment = CompetitionFragment().apply {
            arguments = Bundle().apply { putSerializable("key_data", eventData) }
        }
    }
}
