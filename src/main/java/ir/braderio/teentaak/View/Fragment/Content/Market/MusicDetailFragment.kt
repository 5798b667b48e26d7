/*
 * Shows the details of one music item: text fields, tags, analysis entries and an episode list
 * taken from a second info object. newInstance stores both objects in the arguments as serialized
 * objects. onInitView reads them first, because both fields are lateinit and any earlier access
 * throws. Each text field shows either its value or a no-data placeholder, and for most fields the
 * section is hidden when the value is empty. The three lists use separate MoreAdapters, each run
 * in the same order: clear, register a row type, set the animation start, load, attach.
 * bindMusicInfo fills the episode list last.
 */
package ir.braderio.teentaak.View.Fragment.Content.Market

import android.os.Bundle
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.AnalysisAdapter
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.MusicEpisodeAdapter
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.TagAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Model.catalog.MusicInfo
import ir.braderio.teentaak.Model.catalog.MusicItem
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds

class MusicDetailFragment : BaseFragment() {
    companion object {
        /**
         * Both objects have to be Serializable for putSerializable; readArguments reads them back
         * with the same two keys.
         */
        fun newInstance(music: MusicItem, info: MusicInfo): MusicDetailFragment {
            val b = Bundle().also {
                it.run {
                    putSerializable("key_data", music)
                    putSerializable("key_data_second", info)
                }
            }
            return MusicDetailFragment().also { it.arguments = b
            }
        }
    }

    /**
     * There is one adapter per list (episodes, analysis, tags), so loading one list never clears
     * another.
     */
    private val _episodeAdapter = MoreAdapter()
    private val episodeAdapter get() = _episodeAdapter

    private val _analysisAdapter = MoreAdapter()
    private val analysisAdapter get() = _analysisAdapter

    private val _tagAdapter = MoreAdapter()
    private val tagAdapter get() = _tagAdapter

    /**
     * Assigned only in readArguments. If the arguments are missing, the later reads throw because
     * these were never set.
     */
    private lateinit var musicData: MusicItem
    private lateinit var musicInfo: MusicInfo

    private fun readArguments() {
        arguments?.let { bundle ->
            musicData = bundle.getSerializable("key_data") as MusicItem
            musicInfo = bundle.getSerializable("key_data_second") as MusicInfo
        }
    }

    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_music_detail
    }

    override fun onInitView(mSavedInstanceState: Bundle?) {

        readArguments()

        // empty fields show a placeholder text and hide their section
        if (musicData.description!!.isEmpty()) {
            requireView().findViewById<JustifiedTextView>(ViewIds.tv_description).text =
                getString(StringIds.no_data)
            Utils.show(false,requireView().findViewById<LinearLayout>(ViewIds.ll_music_description))
        } else {
            requireView().findViewById<JustifiedTextView>(ViewIds.tv_description).text =
                musicData.description.toString()
            Utils.show(true,requireView().findViewById<LinearLayout>(ViewIds.ll_music_description))
        }

        // The introduce block shows honors, using the same placeholder-and-hide rule as the
        // description.
        if (musicData.honors!!.isEmpty()) {
            requireView().findViewById<JustifiedTextView>(ViewIds.tv_introduce).text =
                getString(StringIds.no_data)
            Utils.show(false,requireView().findViewById<LinearLayout>(ViewIds.ll_music_introduce))
        } else {
            requireView().findViewById<JustifiedTextView>(ViewIds.tv_introduce).text =
                musicData.honors.toString()
            Utils.show(true,requireView().findViewById<LinearLayout>(ViewIds.ll_music_introduce))
        }

        // The year is shown as given, with no formatting.
        if (musicData.productionYear!!.isEmpty()) {
            requireView().findViewById<MTextView>(ViewIds.tv_publisher_date).text = getString(StringIds.no_data)
            Utils.show(false,requireView().findViewById<LinearLayout>(ViewIds.ll_publisher_date))
        } else {
            Utils.show(true,requireView().findViewById<LinearLayout>(ViewIds.ll_publisher_date))
            requireView().findViewById<MTextView>(ViewIds.tv_publisher_date).text =
                musicData.productionYear
        }

        if (musicData.composer!!.isEmpty()) {
            requireView().findViewById<MTextView>(ViewIds.tv_composer).text = getString(StringIds.no_data)
            Utils.show(false,requireView().findViewById<LinearLayout>(ViewIds.ll_composer))
        } else {
            // The composer section's visibility is set only in the empty branch, so in this branch
            // the layout's default applies.
            requireView().findViewById<MTextView>(ViewIds.tv_composer).text =
                musicData.composer
        }

        if (musicData.musicians!!.isEmpty()) {
            requireView().findViewById<MTextView>(ViewIds.tv_musicians).text = getString(StringIds.no_data)
            Utils.show(false,requireView().findViewById<LinearLayout>(ViewIds.ll_musicians))
        } else {
            requireView().findViewById<MTextView>(ViewIds.tv_musicians).text =
                musicData.musicians
        }

        // An empty ages value only shows the placeholder; no section here is hidden.
        if (musicData.ages!!.isEmpty()) {
            requireView().findViewById<MTextView>(ViewIds.tv_age).text =
                getString(StringIds.no_data)
        } else {
            requireView().findViewById<MTextView>(ViewIds.tv_age).text =
                AgeFormatter.format(requireContext(), musicData.ages.toString())
        }

        // The tag section is shown only when the list has at least one entry; for zero tags it is
        // hidden and no adapter is set up.
        if (musicData.tags!!.size > 0) {
            Utils.show(true,requireView().findViewById<LinearLayout>(ViewIds.ll_tags))
            tagAdapter.removeAllData()

            requireView().findViewById<RecyclerView>(ViewIds.rc_media_music_tag).adapter = tagAdapter
            // RtlGrid with a span count of 1 and horizontal orientation lays the tags out in one
            // scrolling row.
            requireView().findViewById<RecyclerView>(ViewIds.rc_media_music_tag).layoutManager =
                RtlGrid(requireContext(), 1, RecyclerView.HORIZONTAL, false)
            tagAdapter.register(
                RegisterItem(
                    LayoutIds.item_tag, TagAdapter::class.java
                )
            )
            tagAdapter.startAnimPosition(1)
            tagAdapter.loadData(musicData.tags!!)
            tagAdapter.attachTo(requireView().findViewById<RecyclerView>(ViewIds.rc_media_music_tag))
        } else {
            Utils.show(false,requireView().findViewById<LinearLayout>(ViewIds.ll_tags))
        }

        // The analysis list is always built, even when it has no entries, and analysis must be
        // non-null.
        requireView().findViewById<RecyclerView>(ViewIds.rc_music_analysis).layoutManager =
            LinearLayoutManager(requireContext())
        analysisAdapter.removeAllData()
        analysisAdapter.register(
            RegisterItem(
                LayoutIds.item_analysis, AnalysisAdapter::class.java
            )
        )
        analysisAdapter.startAnimPosition(1)
        analysisAdapter.loadData(musicData.analysis!!)
        analysisAdapter.attachTo(requireView().findViewById<RecyclerView>(ViewIds.rc_music_analysis))

        bindMusicInfo()

    }

    /**
     * Clears the episode adapter on every call, so calling again with zero episodes leaves the
     * list empty instead of stale.
     */
    fun bindMusicInfo() {
        episodeAdapter.removeAllData()


        if (musicInfo.episodes!!.size > 0) {

            requireView().findViewById<RecyclerView>(ViewIds.rc_music_detail_more).layoutManager =
                LinearLayoutManager(requireContext())
            // Episode rows use the item_analysis layout, paired with MusicEpisodeAdapter.
            episodeAdapter.register(
                RegisterItem(
                    LayoutIds.item_analysis, MusicEpisodeAdapter::class.java
                )
            )
            episodeAdapter.startAnimPosition(1)
            // Loads the whole MusicInfo object rather than its episodes list; the size check above
            // only decides whether the list is set up.
            episodeAdapter.loadData(musicInfo)
            episodeAdapter.attachTo(requireView().findViewById<RecyclerView>(ViewIds.rc_music_detail_more))
        }

    }

}
