/*
 * Loads one league by category and league id, then fills the page from the first league in the
 * reply. onInitView reads both arguments, sets up a horizontal games list, shows the spinner and
 * makes a single request; there is no refresh. bindLeague writes the picture, title, dates and
 * description, replaces the games and only then wires the table button. Until a league has
 * arrived, the button has no listener and does nothing. An error status or a failed call shows a
 * message and leaves the page unfilled.
 */
package ir.braderio.teentaak.View.Fragment.Content.Match

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.GameEpisodeAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Model.League
import ir.braderio.teentaak.Model.EventItem
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One league, loaded by its id within the tile's category: picture, title, dates, description and
 * its games (a tapped game opens the game page). The table button opens the league's tabs (top
 * scores, users, winners, banner).
 */
class MatchDetailFragment : BaseFragment(), Callback<JsonObject> {

    /**
     * Set in onInitView from the arguments. Only its category is used, in the request.
     */
    private lateinit var eventData: EventItem
    /**
     * Empty when the argument is missing, and then sent as empty.
     */
    private var leagueId = ""
    private val gamesAdapter = MoreAdapter()

    override fun getLayoutId2(): Int = LayoutIds.fragment_match_detail

    override fun onInitView(savedInstanceState: Bundle?) {
        eventData = requireArguments().getSerializable("key_data") as EventItem
        leagueId = requireArguments().getString("key_id", "")
        requireView().findViewById<RecyclerView>(ViewIds.rc_match_detail_games).layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, true)
        // Game rows are drawn by GameEpisodeAdapter's MediaMusicHolder. No click listener is
        // registered here.
        gamesAdapter.register(RegisterItem(LayoutIds.item_media_game_more, GameEpisodeAdapter.MediaMusicHolder::class.java))
        gamesAdapter.attachTo(requireView().findViewById(ViewIds.rc_match_detail_games))
        Utils.show(true, requireView().findViewById(ViewIds.pv_match_detail_loading))
        ApiProvider.apiService.getMatchLeagues(eventData.category, leagueId).enqueue(this)
    }

    /**
     * Takes root from onResponse, which has already checked that the view exists.
     */
    private fun bindLeague(root: View, league: League) {
        root.findViewById<AppCompatImageView>(ViewIds.imv_match_detail).loadImageWithPlaceHolder(
            requireContext(), league.pic, root.findViewById<ProgressView>(ViewIds.pv_match_detail_pic)
        )
        root.findViewById<MTextViewBold>(ViewIds.tv_match_detail_title).text = league.title
        root.findViewById<MTextView>(ViewIds.tv_match_detail_date).text = "${league.start} - ${league.end}"
        root.findViewById<JustifiedTextView>(ViewIds.tv_match_detail_description).setText(league.description)
        // Clearing first makes the games a replacement, not an addition, each time a league is
        // bound.
        gamesAdapter.removeAllData()
        gamesAdapter.loadData(league.games)
        // The listener captures this league, so the tabs page gets the same League object that
        // filled this page.
        root.findViewById<View>(ViewIds.btn_match_detail_table).setOnClickListener {
            fragmentNavigation.pushFragment(LeagueViewFragment.newInstance(league).apply { setToolbarData(league.title) })
        }
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // A null view means the page was left before the reply came, and nothing is touched.
        val root = view ?: return
        Utils.show(false, root.findViewById(ViewIds.pv_match_detail_loading))
        // A null body hides the spinner and leaves the page blank, with no message.
        val body = response.body() ?: return
        if (body.parseCheck().status == 1) {
            // An empty array binds nothing and shows no message, so the page stays blank.
            val leagues = ExpensiveObject.mGson.fromJson(body.getDataArray(), Array<League>::class.java)
            // The server filters by the league id; the first league is the one asked for.
            leagues.firstOrNull()?.let { bindLeague(root, it) }
        } else {
            // The server's error text is shown, and the table button stays unwired.
            Utils.showMessage(requireActivity(), body.getErrors().message.toString(), "", getString(StringIds.ok))
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        if (view == null) return
        Utils.show(false, requireView().findViewById(ViewIds.pv_match_detail_loading))
        Utils.showMessage(requireActivity(), getString(StringIds.server_error), "", getString(StringIds.ok))
    }

    companion object {
        /**
         * match is the league id, stored under key_id and read back in onInitView.
         */
        fun newInstance(eventData: EventItem, match: String): MatchDetailFragment = MatchDetailFragment().apply {
            arguments = Bundle().apply {
                putSerializable("key_data", eventData)
                putString("key_id", match)
            }
        }
    }
}
