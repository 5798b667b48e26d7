/*
 * Lists a league's panelWinner entries in a RecyclerView, reusing the layout, item layout and
 * LeagueUserAdapter of the league users page. newInstance stores the League under "key_data".
 * onInitView then runs loadArguments before populateList, and that order must hold because league
 * is lateinit and is only set in loadArguments.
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

class LeagueMembersFragment : BaseFragment() {
    companion object Factory {
        /**
         * Build this fragment only through this factory, because without arguments league is never
         * set and populateList throws on its first read.
         */
        fun newInstance(Data: League): LeagueMembersFragment {
            val args = Bundle()
            args.putSerializable("key_data", Data)

            val fragment =
                LeagueMembersFragment()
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
            league = it.getSerializable("key_data") as League

        }
    }

    /**
     * Clears data left by any earlier call, then sets a RtlGrid with 2 as the layout manager and
     * loads panelWinner into the adapter.
     */
    fun populateList() {
        adapter.removeAllData()
        val rv = requireView().findViewById<RecyclerView>(ViewIds.rc_league_user)
        rv.layoutManager = RtlGrid(requireActivity(), 2)
        adapter.register(RegisterItem(LayoutIds.item_league_user, LeagueUserAdapter::class.java))
        adapter.startAnimPosition(1)
        adapter.loadData(league.panelWinner)
        adapter.attachTo(requireView().findViewById(ViewIds.rc_league_user))
        val emptyText = requireView().findViewById<View>(ViewIds.empty_league_data)
        // Passes true to Utils.show for the empty-data view only when panelWinner has no entries.
        if (league.panelWinner.isEmpty()) Utils.show(true, emptyText)
        else Utils.show(false, emptyText)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
