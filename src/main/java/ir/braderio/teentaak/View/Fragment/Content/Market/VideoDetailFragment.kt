/*
 * Shows the details of one video. newInstance stores a Video and a VideoWrapper in the arguments,
 * and onInitView reads them back with loadArguments before touching any field. It then fills the
 * text rows for writer, summary, director, playback time, production year and age, putting the
 * access_denied string in place of any empty value. Next it fills three MoreAdapter lists:
 * screenshots in a horizontal list, analysis items, and episodes taken from the wrapper.
 */
package ir.braderio.teentaak.View.Fragment.Content.Market

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.AnalysisAdapter
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.GameScreenShotAdapter
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.VideoEpisodeAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Model.catalog.Video
import ir.braderio.teentaak.Model.catalog.VideoWrapper
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem

class VideoDetailFragment : BaseFragment() {

    /**
     * Set only in loadArguments. If the fragment was built without arguments, these stay unset and
     * the first read in onInitView throws UninitializedPropertyAccessException.
     */
    private lateinit var videoData: Video
    private lateinit var videoInfo: VideoWrapper
    /**
     * The adapters live as long as the fragment instance, not its view, so each setup clears them
     * with removeAllData before loading again. Without that, rows would pile up each time the view
     * is rebuilt.
     */
    private val episodeAdapter = MoreAdapter()
    private val analysisAdapter = MoreAdapter()
    private val screenshotAdapter = MoreAdapter()

    private fun loadArguments() {
        arguments?.let {
            // These keys must match the ones newInstance writes. A missing key gives null, and the
            // cast to a non-null type then throws.
            videoData = it.getSerializable("key_data") as Video
            videoInfo = it.getSerializable("key_data_second") as VideoWrapper
        }
    }

    companion object {
        fun newInstance(video: Video, info: VideoWrapper) = VideoDetailFragment().apply {
            arguments = Bundle().apply {
                putSerializable("key_data", video)
                putSerializable("key_data_second", info)
            }
        }

    }

    override fun getLayoutId2(): Int =
        LayoutIds.fragment_video_detail

    override fun onInitView(savedInstanceState: Bundle?) {
        loadArguments()
        // The !! throws if writer is null; only an empty string takes the access_denied branch.
        // Writer, director and production year also hide their whole row when empty, while
        // summary, time and age keep their row visible with the fallback text.
        if (videoData.writer!!.isEmpty()) {
            requireView().findViewById<MTextView>(ViewIds.tv_writer).text = getString(StringIds.access_denied)
            Utils.show(false, requireView().findViewById(ViewIds.ll_writer))

        } else {
            requireView().findViewById<MTextView>(ViewIds.tv_writer).text = videoData.writer
        }
        if (videoData.summary!!.isEmpty()) {
            requireView().findViewById<MTextView>(ViewIds.tv_introduce).text = getString(StringIds.access_denied)
        } else {
            requireView().findViewById<MTextView>(ViewIds.tv_introduce).text = videoData.summary

        }

        if (videoData.director!!.isEmpty()) {
            requireView().findViewById<MTextView>(ViewIds.tv_director).text = getString(StringIds.access_denied)
            Utils.show(false, requireView().findViewById(ViewIds.ll_director))
        } else {
            requireView().findViewById<MTextView>(ViewIds.tv_director).text = videoData.director
        }

        if (videoData.playbackTime!!.isEmpty()) {
            requireView().findViewById<MTextView>(ViewIds.tv_time).text = getString(StringIds.access_denied)
        } else {
            requireView().findViewById<MTextView>(ViewIds.tv_time).text = videoData.playbackTime
        }

        if (videoData.productionYear!!.isEmpty()) {
            requireView().findViewById<MTextView>(ViewIds.tv_production_year).text = getString(StringIds.access_denied)
            Utils.show(false, requireView().findViewById(ViewIds.ll_production_year))
        } else {
            requireView().findViewById<MTextView>(ViewIds.tv_production_year).text = videoData.productionYear

        }

        if (videoData.ages!!.isEmpty()) {
            requireView().findViewById<MTextView>(ViewIds.tv_age).text = getString(StringIds.access_denied)
        } else {
            // ages is passed as a string, and AgeFormatter builds the label shown to the user.
            requireView().findViewById<MTextView>(ViewIds.tv_age).text = AgeFormatter.format(requireContext(), videoData.ages.toString())
        }

        val layoutManager2 = LinearLayoutManager(requireContext())
        layoutManager2.orientation = RecyclerView.HORIZONTAL
        // With reverseLayout on a horizontal list, the first screenshot sits at the end side and
        // the list fills back toward the start.
        layoutManager2.reverseLayout = true

        screenshotAdapter.apply {
            removeAllData()
            requireView().findViewById<RecyclerView>(ViewIds.rc_media_video_screenshot).apply {
                adapter = screenshotAdapter
            }.layoutManager = layoutManager2
            register(RegisterItem(LayoutIds.item_game_screenshot, GameScreenShotAdapter::class.java))
            startAnimPosition(1)
            loadData(videoData.screenShots!!)
            attachTo(requireView().findViewById(ViewIds.rc_media_video_screenshot))
        }
        // The gallery block is visible only when there is at least one screenshot. For example, an
        // empty list of size 0 hides ll_video_gallery.
        if (videoData.screenShots!!.size == 0) {
            Utils.show(false, requireView().findViewById(ViewIds.ll_video_gallery))
        } else {
            Utils.show(true, requireView().findViewById(ViewIds.ll_video_gallery))
        }

        requireView().findViewById<RecyclerView>(ViewIds.rc_video_analysis).apply {
            layoutManager = LinearLayoutManager(requireContext())
        }
        analysisAdapter.apply {
            removeAllData()
            analysisAdapter.register(RegisterItem(LayoutIds.item_analysis, AnalysisAdapter::class.java))
            startAnimPosition(1)
            loadData(videoData.analysis!!)
            attachTo(requireView().findViewById(ViewIds.rc_video_analysis))
        }

        // build video EpisodeList

        setupEpisodeList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // build video EpisodeList
    fun setupEpisodeList(){
        episodeAdapter.removeAllData()
        // The episode list is built only when the wrapper has episodes. Otherwise the adapter is
        // just emptied, and rc_video_detail_more gets no layout manager here.
        if (videoInfo.episodes.size > 0){
            requireView().findViewById<RecyclerView>(ViewIds.rc_video_detail_more).apply {
                layoutManager = LinearLayoutManager(requireContext())
            }
            episodeAdapter.apply {
                episodeAdapter.register(RegisterItem(LayoutIds.item_analysis, VideoEpisodeAdapter::class.java))
                startAnimPosition(1)
                // The whole wrapper is passed to loadData, not only its episodes list.
                loadData(videoInfo)
                attachTo(requireView().findViewById(ViewIds.rc_video_detail_more))
            }
        }
    }
}
