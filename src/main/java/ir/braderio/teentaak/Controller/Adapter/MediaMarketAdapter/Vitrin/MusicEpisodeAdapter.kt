/*
 * Shows a MusicInfo as a titled, horizontal strip of its episodes. Each episode is drawn by the
 * nested MediaMusicHolder, and tapping one opens the music player. The outer holder builds one
 * MoreAdapter per row view the first time it is bound, attaches it to category_list, and reuses it
 * on every later bind. The tapped MusicItem reaches the player only through the DataLoader
 * singleton, not through intent extras.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds

import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.catalog.MusicInfo
import ir.braderio.teentaak.Model.catalog.MusicItem
import ir.braderio.teentaak.View.Activity.Vitrin.MusicPlayerActivity
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView

class MusicEpisodeAdapter(containerView: View) : MoreViewHolder<MusicInfo>(containerView) {
    /**
     * The layout manager is set before getEpisodeAdapter is first read, so the lazy attachTo runs
     * on a list that already has its horizontal manager.
     */
    override fun bindData(data: MusicInfo, payloads: List<Any>) {
        containerView.findViewById<MTextViewBold>(ViewIds.txt_category_title).setText(StringIds.music_episodes)
        val manager = LinearLayoutManager(itemView.context)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        // With reverseLayout on a horizontal list, the first episode sits at the right end and
        // later ones extend leftward.
        manager.reverseLayout=true
        containerView.findViewById<RecyclerView>(ViewIds.category_list).layoutManager = manager
        containerView.findViewById<RecyclerView>(ViewIds.category_list).setHasFixedSize(true)
        containerView.findViewById<RecyclerView>(ViewIds.category_list).isNestedScrollingEnabled = false
        // removeAllData runs before each load because the adapter outlives a single bind and
        // serves every MusicInfo this row is rebound to.
        getEpisodeAdapter().removeAllData()
        // The !! throws a NullPointerException when episodes is null, so a MusicInfo without
        // episodes cannot be bound.
        getEpisodeAdapter().loadData(data.episodes!!)
        
    }
    
    /**
     * This block runs on first access only, so register and attachTo happen once per holder
     * instance.
     */
    private val adapterLazy = lazy {
        val adapter = MoreAdapter()
        adapter.register(RegisterItem(LayoutIds.item_media_music_more,MediaMusicHolder::class.java))
        adapter /*attach recyclerView*/.attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
        adapter
    }
    
    private fun getEpisodeAdapter() = adapterLazy.value
    
    class MediaMusicHolder(containerView: View) : MoreViewHolder<MusicItem>(containerView) {
        override fun bindData(data: MusicItem, payloads: List<Any>) {
            containerView.findViewById<AppCompatImageView>(ViewIds.imv_media_music_more)
                .loadImage(containerView.context,data.thumbnail!!
                ,containerView.findViewById<ProgressView>(ViewIds.pv_loading_pic_music_more))
            data.settings?.thumbnail?.gradient?.applyBackground(containerView.findViewById<AppCompatImageView>(ViewIds.imvMediaMusicMoreFilter))
            containerView.findViewById<MTextViewBold>(ViewIds.tv_music_title).text = data.title
            // Both logs and rate must be non-null. The rate is shown as a float, so a rate of 4
            // appears as "4.0".
            containerView.findViewById<MTextView>(ViewIds.tv_point_music).text = data.logs!!.rate!!.toFloat().toString()
            containerView.findViewById<RelativeLayout>(ViewIds.rl_media_music_more).setOnClickListener {
                // The intent carries no extras, so the chosen item is handed over only by this
                // DataLoader call, which therefore comes before startActivity.
                DataLoader.getInstance().setCurrentMusic(data)
                val intent = Intent(MApp.app, MusicPlayerActivity::class.java)
                intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK
                containerView.context.startActivity(intent)
            }
        }
    }
}
