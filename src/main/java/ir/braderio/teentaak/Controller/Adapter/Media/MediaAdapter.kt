/*
 * Feeds a list of Media items into an asymmetric grid, binding each row to an image and a video
 * badge. Rows read straight from the list passed in, so changes to that list appear only after a
 * refresh. refreshWhenIdle holds back notifyDataSetChanged while the RecyclerView scrolls. The
 * listener added by setupScrollListener tracks the scroll state and runs a held-back refresh once
 * scrolling stops.
 */
package ir.braderio.teentaak.Controller.Adapter.Media

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.main.LayoutIds
import app.main.ViewIds
import app.model.types.MediaType
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.Media
import ir.norsabex.lib.View.Grid.AGVRecyclerViewAdapter
import ir.norsabex.lib.View.Grid.AsymmetricItem
import ir.norsabex.lib.View.ScaleImageView

class MediaAdapter(
    context: Context, private val mediaList: MutableList<Media>
) : AGVRecyclerViewAdapter<MediaViewHolder>() {

    override fun getItemCount(): Int {
        return mediaList.size
    }

    override fun getItem(i: Int): AsymmetricItem {
        return mediaList[i]
    }

    // تا وقتی لیست در حال اسکرول است، به‌روزرسانی به تعویق می‌افتد
    private var scrollState = RecyclerView.SCROLL_STATE_IDLE
    /**
     * Set when a refresh is asked for mid-scroll and cleared once it actually runs, so at most one
     * deferred refresh is pending.
     */
    private var pendingUpdate = false

    fun setupScrollListener(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                scrollState = newState
                // For example, a refresh asked for while DRAGGING sets pendingUpdate; SETTLING
                // does nothing, and the later IDLE change runs the refresh.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && pendingUpdate) {
                    refreshWhenIdle()
                }
            }
        })
    }

    /**
     * Without setupScrollListener, scrollState never leaves IDLE, so every call refreshes at once.
     */
    fun refreshWhenIdle() {
        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            pendingUpdate = false
            // فراخوانی notifyDataSetChanged یا به روز رسانی Adapter در اینجا انجام شود
            notifyDataSetChanged()
        } else {
            pendingUpdate = true
        }
    }


    override fun onBindViewHolder(hole: MediaViewHolder, i: Int) {
        val media = mediaList[i]
        val viewHolder = hole.itemView


        // Both branches set the badge visibility because recycled rows keep it from their previous
        // item. Videos load their thumbnail, while other types load the file itself.
        if (media.mediaType == MediaType.Video.value) {
            viewHolder.findViewById<AppCompatImageView>(ViewIds.imv_videocam).visibility =
                View.VISIBLE
            viewHolder.findViewById<ScaleImageView>(ViewIds.imv_media).loadImage(
                MApp.app, media.thumbnail, viewHolder.findViewById(ViewIds.pv_loading_media)
            )
        } else {
            viewHolder.findViewById<AppCompatImageView>(ViewIds.imv_videocam).visibility =
                View.GONE
            viewHolder.findViewById<ScaleImageView>(ViewIds.imv_media).loadImage(
                MApp.app, media.file, viewHolder.findViewById(ViewIds.pv_loading_media)
            )
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MediaViewHolder {
        val view =
            LayoutInflater.from(viewGroup.context).inflate(LayoutIds.row_media, viewGroup, false)
        return MediaViewHolder(view)
    }


    /**
     * The id is just the position, so an item's id changes when items before it are inserted or
     * removed.
     */
    override fun getItemId(i: Int): Long {
        return i.toLong()
    }


}
