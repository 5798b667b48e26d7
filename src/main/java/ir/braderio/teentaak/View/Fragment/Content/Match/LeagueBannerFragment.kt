/*
 * Shows one league's banner tab entirely from the League passed in its arguments, with no network
 * call. onInitView reads that League once and fills the picture, the description and the start and
 * end fields.
 */
package ir.braderio.teentaak.View.Fragment.Content.Match

import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import app.main.LayoutIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Model.League
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.ProgressView

/**
 * The banner tab of a league: its picture, description and the dates it runs between.
 */
class LeagueBannerFragment : BaseFragment() {

    override fun getLayoutId2(): Int = LayoutIds.fragment_league_banner

    override fun onInitView(savedInstanceState: Bundle?) {
        // Throws if the argument is missing or is not a League, so the fragment must be built
        // through newInstance.
        val league = requireArguments().getSerializable("key_data") as League
        requireView().findViewById<AppCompatImageView>(ViewIds.imv_league_banner).loadImageWithPlaceHolder(
            requireContext(), league.pic, requireView().findViewById<ProgressView>(ViewIds.pv_league_banner)
        )
        requireView().findViewById<JustifiedTextView>(ViewIds.tv_league_banner_description).setText(league.description)
        // start and end are shown exactly as the server sent them, without formatting.
        requireView().findViewById<MTextView>(ViewIds.tv_league_banner_start).text = league.start
        requireView().findViewById<MTextView>(ViewIds.tv_league_banner_end).text = league.end
    }

    companion object {
        fun newInstance(league: League): LeagueBannerFragment = LeagueBannerFragment().apply {
            // The whole League is serialized into the arguments, so it survives the fragment being
            // recreated.
            arguments = Bundle().apply { putSerializable("key_data", league) }
        }
    }
}
