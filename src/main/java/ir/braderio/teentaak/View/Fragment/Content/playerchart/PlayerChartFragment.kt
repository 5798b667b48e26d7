/*
 * Shows a chart's players in a list. newInstance stores a PlayerChart in the fragment's arguments
 * under "key_data". onInitView reads it back, gives the list a vertical layout, and picks a winner
 * or player adapter by chart type. The fragment should be created through newInstance, since
 * playerData is only set when arguments exist.
 */
package ir.braderio.teentaak.View.Fragment.Content.playerchart

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.LayoutIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.PlayerChart
import ir.norsabex.lib.View.MoreView.MoreAdapter
import social.aan.app.norsabex.adapter.ranking.PlayerAdapter
import social.aan.app.norsabex.adapter.ranking.WinnerAdapter

class PlayerChartFragment : BaseFragment() {
    override fun getLayoutId(): Int = LayoutIds.fragment_player_chart

    private val moreAdapter = MoreAdapter()
    /**
     * Set only by loadArguments, so reading it with null arguments throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var playerData: PlayerChart

    private fun loadArguments() {

        arguments?.let {
            val data = it.getSerializable("key_data")

            // The cast throws if the stored value is missing or not a PlayerChart.
            playerData = data  as  PlayerChart
        }
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        loadArguments()

        moreAdapter.removeAllData()
        requireView().findViewById<RecyclerView>(ViewIds.rc_more_player).layoutManager =
            LinearLayoutManager(activity)

        // chart type 5 lists the winners
        if (playerData.chartType == 5)
            requireView().findViewById<RecyclerView>(ViewIds.rc_more_player).adapter =
                WinnerAdapter(requireContext(), playerData.players)
        else
            requireView().findViewById<RecyclerView>(ViewIds.rc_more_player).adapter =
                PlayerAdapter(requireContext(), playerData.players)

    }

    companion object Factory {
        /**
         * The key here must match the one loadArguments reads.
         */
        fun newInstance(Data: PlayerChart): PlayerChartFragment {
            val args: Bundle = Bundle()
            args.putSerializable("key_data", Data)

            val fragment = PlayerChartFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
