/*
 * Lists a league's users in a RecyclerView, using the same layouts and LeagueUserAdapter as the
 * members page. newInstance stores the League under "key_data". onInitView runs loadArguments
 * before populateList, so league, which is lateinit, is set before it is read.
 */
package ir.braderio.teentaak.View.Fragment.Content.Match

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.main.LayoutIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Adapter.Match.LeagueUserAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.League
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid

class LeagueUserFragment : BaseFragment() {
    companion object Factory {
        /**
         * Build this fragment only through this factory, because without arguments league stays
         * uninitialized and populateList throws.
         */
        fun newInstance(Data: League): LeagueUserFragment {
            val args = Bundle()
            args.putSerializable("key_data", Data)

            val fragment =
                LeagueUserFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private val adapter = MoreAdapter()
    private lateinit var league: League

    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_league_user
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        loadArguments()
        populateList()
    }
    private fun loadArguments() {
        arguments?.let {
            // The cast throws if "key_data" holds anything other than a League.
            league = it.getSerializable("key_data") as League

        }
    }

    /**
     * Clears earlier data, sets a RtlGrid with 2 as the layout manager, then rewrites the user
     * scores and loads league.users.
     */
    fun populateList() {
        adapter.removeAllData()
        val rv = requireView().findViewById<RecyclerView>(ViewIds.rc_league_user)
        rv.layoutManager = RtlGrid(requireActivity(), 2)
        adapter.register(RegisterItem(LayoutIds.item_league_user, LeagueUserAdapter::class.java))
        adapter.startAnimPosition(1)
        // The shared item layout shows the score, so use each user's league score here
        league.users.forEach {
            // Writes into the user objects held by this fragment's league, so their score keeps
            // the league score after this runs.
            it.score = it.leagueScore
        }
        adapter.loadData(league.users)
        adapter.attachTo(requireView().findViewById(ViewIds.rc_league_user))
        val emptyText = requireView().findViewById<View>(ViewIds.empty_league_data)
        // Only an empty users list passes true to Utils.show for the empty-data view.
        if (league.users.isEmpty()) Utils.show(true, emptyText)
        else Utils.show(false, emptyText)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
