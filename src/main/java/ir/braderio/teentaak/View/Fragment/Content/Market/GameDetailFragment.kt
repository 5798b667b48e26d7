/*
 * Shows a game's details in a fragment. It reads a GameItem and a GameWrapper from the fragment
 * arguments, puts the description into a text view, and fills three lists: a horizontal screenshot
 * gallery, a vertical analysis list and an episode list. newInstance stores both objects in a
 * Bundle, and readArguments takes them back out at the start of onInitView, so the fragment must
 * be created through newInstance. Each list has its own MoreAdapter, which lives as long as the
 * fragment and is reloaded every time the view is built.
 */
package ir.braderio.teentaak.View.Fragment.Content.Market

import android.os.Bundle
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.LayoutIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.AnalysisAdapter
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.GameEpisodeAdapter
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.GameScreenShotAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.catalog.GameItem
import ir.braderio.teentaak.Model.catalog.GameWrapper
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem

class GameDetailFragment : BaseFragment() {

    init {
        MoreAdapter()
    }

    /**
     * Each list gets its own adapter because each registers a different row layout and holder
     * class.
     */
    private val analysisAdapter = MoreAdapter()
    private val screenshotAdapter = MoreAdapter()
    private val episodeAdapter = MoreAdapter()

    /**
     * Both fields are set only by readArguments; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var gameData: GameItem
    private lateinit var gameInfo: GameWrapper

    private fun readArguments() {
        // If arguments is null, both fields stay unset and onInitView fails as soon as it reads
        // gameData.description.
        arguments?.let { bundle ->
            gameData = bundle.getSerializable("key_data") as GameItem
            gameInfo = bundle.getSerializable("key_data_second") as GameWrapper
        }
    }

    override fun getLayoutId2(): Int = LayoutIds.fragment_game_detail

    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()

        val description = requireView().findViewById<MTextView>(ViewIds.tv_introduce)
        description.text = gameData.description

        // A horizontal layout with reverseLayout set places the first screenshot at the right
        // edge, and the list scrolls leftward.
        val layoutManager = LinearLayoutManager(requireContext()).apply {
            orientation = RecyclerView.HORIZONTAL
            reverseLayout = true
        }

        screenshotAdapter.apply {
            // The adapter outlives the fragment's view, so it is cleared before loading again when
            // the view is rebuilt.
            removeAllData()
            requireView().findViewById<RecyclerView>(ViewIds.rc_media_game_screenshot).adapter = this
            requireView().findViewById<RecyclerView>(ViewIds.rc_media_game_screenshot).layoutManager = layoutManager
            register(RegisterItem(LayoutIds.item_game_screenshot, GameScreenShotAdapter::class.java))
            startAnimPosition(1)
            // screenShots is nullable, and the !! throws NullPointerException when it is null.
            loadData(gameData.screenShots!!)
            attachTo(requireView().findViewById<RecyclerView>(ViewIds.rc_media_game_screenshot))
        }

        // The whole gallery block is hidden when there are no screenshots, so no empty strip is
        // left on screen.
        if (gameData.screenShots!!.isEmpty()) {
            Utils.show(false, requireView().findViewById<LinearLayout>(ViewIds.ll_game_gallery))
        } else {
            Utils.show(true, requireView().findViewById<LinearLayout>(ViewIds.ll_game_gallery))
        }

        requireView().findViewById<RecyclerView>(ViewIds.rc_game_analysis).layoutManager =
            LinearLayoutManager(requireContext())
        analysisAdapter.apply {
            removeAllData()
            register(RegisterItem(LayoutIds.item_game_detail_row, AnalysisAdapter::class.java))
            startAnimPosition(1)
            loadData(gameData.analysis!!)
            attachTo(requireView().findViewById<RecyclerView>(ViewIds.rc_game_analysis))
        }

        loadEpisodes()
    }

    /**
     * Rows are loaded only when the wrapper holds at least one episode. With zero episodes the
     * list stays cleared and gets no layout manager. Note that loadData receives the whole
     * wrapper, not just its episodes list.
     */
    fun loadEpisodes() {

        episodeAdapter.removeAllData()

        if (gameInfo.episodes!!.size > 0) {
            requireView().findViewById<RecyclerView>(ViewIds.rc_game_detail_more).layoutManager =
                LinearLayoutManager(requireContext())
            episodeAdapter.apply {
                register(RegisterItem(LayoutIds.item_game_detail_row, GameEpisodeAdapter::class.java))
                startAnimPosition(1)
                loadData(gameInfo)
                attachTo(requireView().findViewById<RecyclerView>(ViewIds.rc_game_detail_more))
            }

        }
    }

    companion object Factory {
        /**
         * The two keys must match the ones readArguments reads, or it gets null and the cast to a
         * non-null type throws.
         */
        fun newInstance(game: GameItem, info: GameWrapper): GameDetailFragment {
            val bundle = Bundle().apply {
                putSerializable("key_data", game)
                putSerializable("key_data_second", info)
            }
            return GameDetailFragment().apply {
                arguments = bundle
            }
        }
    }
}
