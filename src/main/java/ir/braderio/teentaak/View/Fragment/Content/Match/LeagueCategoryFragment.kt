/*
 * Lists the leagues in the category of the EventItem argument, with pull to refresh. onInitView
 * stores the item, registers LeagueHolder rows with a click listener, shows the spinner and calls
 * loadLeagues. This fragment is the Retrofit callback. A good reply replaces both the leagues list
 * and the adapter rows together, which lets the listener map a tapped position back to a league. A
 * tap pushes a MatchDetailFragment for that league's id, titled with its name.
 */
package ir.braderio.teentaak.View.Fragment.Content.Match

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import com.google.gson.JsonObject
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
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.MoreView.action.MoreClickListener
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The leagues of a tile's category. A tapped league opens as a league match does from a tile
 * (MatchDetailFragment).
 */
class LeagueCategoryFragment : BaseFragment(), Callback<JsonObject> {

    /**
     * Set in onInitView before any request or tap can happen. Reading it earlier would throw.
     */
    private lateinit var eventData: EventItem
    private val adapter = MoreAdapter()
    /**
     * Mirrors the adapter's data and is indexed by tap position. It is replaced in the same step
     * as the rows.
     */
    private var leagues: List<League> = ArrayList()

    override fun getLayoutId2(): Int = LayoutIds.fragment_league_category

    private val clickListener = object : MoreClickListener {
        override fun onItemClick(view: View, position: Int) {
            val league = leagues[position]
            // The detail page gets the same EventItem plus the league id, and asks the server
            // again for that one league.
            fragmentNavigation.pushFragment(
                MatchDetailFragment.newInstance(eventData, league.id).apply { setToolbarData(league.title) }
            )
        }

        override fun onItemLongClick(view: View, position: Int): Boolean = false

        override fun onItemTouch(view: View, event: MotionEvent, position: Int): Boolean = true
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        eventData = requireArguments().getSerializable("key_data") as EventItem
        requireView().findViewById<RecyclerView>(ViewIds.rc_league_category).layoutManager =
            LinearLayoutManager(requireContext())
        // LeagueHolder draws the rows, and clickListener receives their taps.
        adapter.register(RegisterItem(LayoutIds.item_league, LeagueHolder::class.java, clickListener))
        adapter.attachTo(requireView().findViewById(ViewIds.rc_league_category))
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_league_category)
            .setOnRefreshListener { loadLeagues() }
        Utils.show(true, requireView().findViewById(ViewIds.pv_league_category_loading))
        loadLeagues()
    }

    private fun loadLeagues() {
        // MatchDetailFragment uses the same endpoint with a league id. Here the id is empty, and
        // whatever array comes back is listed.
        ApiProvider.apiService.getMatchLeagues(eventData.category, "").enqueue(this)
    }

    private fun hideLoading() {
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_league_category).isRefreshing = false
        Utils.show(false, requireView().findViewById(ViewIds.pv_league_category_loading))
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // The reply may land after the view is destroyed. requireView in hideLoading would throw
        // without this check.
        if (view == null) return
        hideLoading()
        // A null body ends here with spinners off, the previous leagues kept and no message.
        val body = response.body() ?: return
        if (body.parseCheck().status == 1) {
            leagues = ExpensiveObject.mGson.fromJson(body.getDataArray(), Array<League>::class.java).toList()
            // leagues was reassigned just above, so the rows and the list the listener reads stay
            // in step.
            adapter.removeAllData()
            adapter.loadData(leagues)
            // Zero leagues shows the empty view. Any non-empty reply hides it again.
            Utils.show(leagues.isEmpty(), requireView().findViewById(ViewIds.empty_league_data))
        } else {
            // On a failed status, both the leagues list and the rows keep their previous contents.
            Utils.showMessage(requireActivity(), body.getErrors().message.toString(), "", getString(StringIds.ok))
        }
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        if (view == null) return
        hideLoading()
        Utils.showMessage(requireActivity(), getString(StringIds.server_error), "", getString(StringIds.ok))
    }

    /** One league: picture, title and the dates it runs between. */
    class LeagueHolder(containerView: View) : MoreViewHolder<League>(containerView) {
        /**
         * Fills one row. The date line joins start and end with a spaced dash, so a start of A and
         * an end of B show as "A - B".
         */
        override fun bindData(data: League, payloads: List<Any>) {
            containerView.findViewById<AppCompatImageView>(ViewIds.imv_league).loadImageWithPlaceHolder(
                containerView.context, data.pic, containerView.findViewById<ProgressView>(ViewIds.pv_league)
            )
            containerView.findViewById<MTextViewBold>(ViewIds.tv_league_title).text = data.title
            containerView.findViewById<MTextView>(ViewIds.tv_league_date).text = "${data.start} - ${data.end}"
            // Marks ll_league as the row's clickable view, whose taps go to the listener
            // registered with this row type.
            addOnClickListener(containerView.findViewById(ViewIds.ll_league))
        }
    }

    companion object {
        /**
         * The EventItem travels as a serialized argument under key_data, which onInitView casts
         * back.
         */
        fun newInstance(eventData: EventItem): LeagueCategoryFragment = LeagueCategoryFragment().apply {
            arguments = Bundle().apply { putSerializable("key_data", eventData) }
        }
    }
}
