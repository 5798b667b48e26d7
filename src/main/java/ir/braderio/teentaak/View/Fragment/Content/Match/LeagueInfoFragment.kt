/*
 * Shows a league's top scores in a two-column right-to-left grid, with an empty-state view when
 * there are none. newInstance stores the League in the arguments, and onInitView reads it into the
 * lateinit field before refreshList uses it. If the arguments are missing, league stays unset and
 * refreshList throws.
 */
package ir.braderio.teentaak.View.Fragment.Content.Match

import android.os.Bundle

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

class LeagueInfoFragment : BaseFragment(){
    private lateinit var league: League
    /**
     * Kept for the fragment's lifetime and reused by every refreshList call, so old rows are
     * removed first.
     */
    private val adapter = MoreAdapter()

    private fun readArguments() {
        arguments?.let {
            league=  it.getSerializable("key_data") as League
        }
    }
    override fun getLayoutId2(): Int {
       return LayoutIds.fragment_league_info
    }

    override fun onInitView(savedInstanceState: Bundle?){
        readArguments()
        refreshList()

    }

    /**
     * Fills the list with the league's users and shows the empty view
     * when there are none.
     */
    fun refreshList(){
        adapter.removeAllData()
        // Relies on view!!, so refreshList may only run while the fragment's view exists.
        view!!.findViewById<RecyclerView>(ViewIds.rc_league_user).layoutManager=RtlGrid(requireActivity(),2)
        adapter.register(RegisterItem(LayoutIds.item_league_user, LeagueUserAdapter::class.java))
        adapter.startAnimPosition(1)
        adapter.loadData(league.topScores)

        adapter.attachTo(view!!.findViewById<RecyclerView>(ViewIds.rc_league_user))



        // Recomputed on each refresh, so the empty view hides again once scores arrive.
        if (league.topScores.isEmpty()) Utils.show(true, view!!.findViewById(ViewIds.empty_league_data))
        else
            Utils.show(false, view!!.findViewById(ViewIds.empty_league_data))

    }
    override fun onDestroyView(){
        super.onDestroyView()
    }
    companion object Factory{
        fun newInstance(Data:League):LeagueInfoFragment{
            val bundle=Bundle()
            // This key must match the one readArguments reads back.
            bundle.putSerializable("key_data",Data)
            val fragment=LeagueInfoFragment()
            fragment.arguments=bundle
            return fragment
        }
    }

}
