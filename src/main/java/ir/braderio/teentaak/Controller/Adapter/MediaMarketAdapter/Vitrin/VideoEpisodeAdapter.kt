/*
 * Shows a VideoWrapper as a titled, horizontal strip of its episode videos, plus a more link that
 * opens the full episode list. As in the music row, each row view builds one MoreAdapter on its
 * first bind, attaches it to category_list, and refills it on each later bind. Both the more link
 * and each video tile store their selection in the DataLoader singleton first. Only then do they
 * start an activity, and that activity's intent carries no extras.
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
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.catalog.VideoWrapper
import ir.braderio.teentaak.Model.catalog.Video
import ir.braderio.teentaak.View.Activity.Vitrin.MoreVideoEpisodeActivity
import ir.braderio.teentaak.View.Activity.Vitrin.VideoDetailActivity
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView

/**
 * Row holder that shows one horizontal list of the videos in data.episodes, with a "more" link for
 * the whole wrapper.
 */
class VideoEpisodeAdapter(containerView: View) : MoreViewHolder<VideoWrapper>(containerView) {
    override fun bindData(data: VideoWrapper, payloads: List<Any>) {
        containerView.findViewById<MTextViewBold>(ViewIds.txt_category_title).setText(StringIds.video_episodes)
        val manager = LinearLayoutManager(itemView.context)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        manager.reverseLayout=true
        containerView.findViewById<RecyclerView>(ViewIds.category_list).layoutManager = manager
        containerView.findViewById<RecyclerView>(ViewIds.category_list).setHasFixedSize(true)
        containerView.findViewById<RecyclerView>(ViewIds.category_list).isNestedScrollingEnabled = false
        getEpisodeAdapter().removeAllData()
        // Unlike the music row, episodes is passed without !!, so how a null value is handled is
        // left to the model's type and to loadData.
        getEpisodeAdapter().loadData(data.episodes)
        containerView.findViewById<MTextView>(ViewIds.txt_category_more).setOnClickListener {
            // This stores the whole wrapper, not one episode, before MoreVideoEpisodeActivity is
            // opened. Unlike the tile clicks below, this intent has no NEW_TASK flag.
            DataLoader.getInstance().setCurrentVideoEpisode(data)
            containerView.context.startActivity(Intent(MApp.app, MoreVideoEpisodeActivity::class.java))
        }
    }
    
    /**
     * Built once per holder on first access from bindData, after the layout manager has already
     * been set.
     */
    private val adapterLazy = lazy {
        val adapter = MoreAdapter()
        adapter.register(RegisterItem(LayoutIds.item_media_video_more,MediaVideoHolder::class.java))
        adapter /*attach recyclerView*/.attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
        adapter
    }
    
    private fun getEpisodeAdapter() = adapterLazy.value
    
    class MediaVideoHolder(containerView: View) : MoreViewHolder<Video>(containerView) {
        override fun bindData(data: Video, payloads: List<Any>) {
            // thumbnail must be non-null or the bind throws. This row uses the placeholder variant
            // of the image loader, which the music row does not.
            containerView.findViewById<AppCompatImageView>(ViewIds.imv_media_video_more)
                .loadImageWithPlaceHolder(containerView.context,data.thumbnail!!
                ,containerView.findViewById<ProgressView>(ViewIds.pv_loading_pic_video_more))
            // The gradient is applied only when settings, thumbnail and gradient are all present.
            // Otherwise the filter view keeps whatever background it already had, including one
            // left from an earlier bind of a recycled holder.
            data.settings?.thumbnail?.gradient?.applyBackground(containerView.findViewById<AppCompatImageView>(ViewIds.imvMediaVideoMoreFilter))
            containerView.findViewById<MTextViewBold>(ViewIds.tv_video_title).text = data.title
            // Both logs and rate must be non-null. A rate of 7 is shown as "7.0".
            containerView.findViewById<MTextView>(ViewIds.tv_point).text = data.logs!!.rate!!.toFloat().toString()
            
            containerView.findViewById<RelativeLayout>(ViewIds.rl_media_video_more).setOnClickListener {
                // The selected Video is handed to VideoDetailActivity only through DataLoader, so
                // this call must come before startActivity.
                DataLoader.getInstance().setCurrentVideo(data)
                val intent = Intent(MApp.app, VideoDetailActivity::class.java)
                intent.flags= Intent.FLAG_ACTIVITY_NEW_TASK
                containerView.context.startActivity(intent)
            }
        }
    }
}
