/*
 * Binds a list of Question options into RecyclerView rows. Each row shows a title, a one-based
 * rank and at most one media view, chosen by the item's file type. Every bind appends the row
 * container, and for voice items the voice icon, to lists held on DataLoader.ins, so those lists
 * grow across binds. Row taps go to the listener's onItemClick and voice-icon taps to its
 * onItemLongClick, guarded by a companion listener that the first bind of any adapter sets.
 */
package ir.braderio.teentaak.Controller.Adapter.Match

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import cn.jzvd.JzvdStd
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Controller.Listener.OnItemClickListener
import ir.braderio.teentaak.Model.Question
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MButton
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.ProgressView
import app.main.core.R
import app.model.types.MediaType

class MatchAdapter(
    private val items: MutableList<Question>,
    private val context: Context,
    private val btnlistener: OnItemClickListener
) :
    RecyclerView.Adapter<MatchAdapter.MatchViewHolder>() {

    init {
        Handler()
    }

    companion object {
        // listener of the most recently bound adapter
        private var sharedListener: OnItemClickListener? = null
        /**
         * Returns whatever listener the last bind of any adapter stored. It stays null until some
         * adapter binds a row.
         */
        fun getListener(): OnItemClickListener? {
            return sharedListener
        }
    }

    override fun onBindViewHolder(holder: MatchViewHolder, position: Int) {
        // The companion holds one listener shared by every MatchAdapter, so each bind overwrites
        // it; row clicks go to this adapter's own listener.
        sharedListener = btnlistener
        holder.title.text = items[position].optionTitle
        holder.container.setBackgroundResource(R.drawable.bg_option)
        holder.container.setOnClickListener {
            // By the time a click arrives this bind has already stored a listener, so the check
            // passes and the click goes to this adapter's btnlistener.
            if (getListener() != null) {
                btnlistener.onItemClick(it, position)
            }
        }

        //add to grid_items for sure
        if (DataLoader.ins.gridItems.size == 0)
            // The list is replaced only while it is empty, so earlier entries are never cleared. A
            // recycled holder that is bound again adds its container a second time.
            DataLoader.ins.gridItems = arrayListOf()
        DataLoader.ins.gridItems.add(holder.container)
        // The rank is the position plus one, so position 0 shows "1".
        holder.rate.text = "" + (position + 1).toString()
        // A null or empty fileType takes the outer else branch, which hides all four media views.
        if (items[position].fileType != null && items[position].fileType != "") {
            //handle content
            if (items[position].fileType == MediaType.Picture.value) {
                holder.imgOption.loadImage(
                    context,
                    items[position].file.toString()
                )
                // Every branch sets the visibility of all four media views, so a recycled holder
                // shows nothing left over from its previous item.
                Utils.show(true, holder.imgOption)
                Utils.show(true, holder.loadingPic)
                Utils.show(false, holder.videoOption)
                Utils.show(false, holder.voiceOption)
            } else if (items[position].fileType == MediaType.Video.value) {
                // Video items must have a thumbnail, or the !! throws a NullPointerException.
                holder.videoOption.posterImageView.loadImage(context, items[position].thumbnail!!)
                holder.videoOption.setUp(items[position].file, items[position].optionTitle, 1)
                Utils.show(false, holder.imgOption)
                Utils.show(false, holder.loadingPic)
                Utils.show(true, holder.videoOption)
                Utils.show(false, holder.voiceOption)
            } else if (items[position].fileType == MediaType.Voice.value) {
                Utils.show(false, holder.imgOption)
                Utils.show(false, holder.loadingPic)
                Utils.show(false, holder.videoOption)
                Utils.show(true, holder.voiceOption)
                //add to voice items for sure
                if (DataLoader.ins.voiceItems.size == 0)
                    DataLoader.ins.voiceItems = arrayListOf()
                // Voice icons collect on DataLoader under the same append-only rule as the
                // containers.
                DataLoader.ins.voiceItems.add(holder.voiceOption)

            } else {
                Utils.show(false, holder.imgOption)
                Utils.show(false, holder.loadingPic)
                Utils.show(false, holder.videoOption)
                Utils.show(false, holder.voiceOption)
            }
        } else {
            Utils.show(false, holder.imgOption)
            Utils.show(false, holder.loadingPic)
            Utils.show(false, holder.videoOption)
            Utils.show(false, holder.voiceOption)
        }
        // Voice-icon taps are routed to onItemLongClick rather than onItemClick, so the listener
        // can tell them apart from row taps at the same position.
        holder.voiceOption.setOnClickListener {
            if (getListener() != null) {
                btnlistener.onItemLongClick(it, position)
            }
        }


    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The row is inflated without attaching it to the parent, because RecyclerView attaches it
     * itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MatchViewHolder {
        return MatchViewHolder(
            LayoutInflater.from(context).inflate(R.layout.row_option, parent, false)
        )

    }

    /**
     * Resolves the row's child views once when the holder is created, so later binds reuse them
     * without calling findViewById again.
     */
    class MatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: MTextView
        val container: LinearLayout
        val loadingPic: ProgressView
        val imgOption: AppCompatImageView
        val videoOption: JzvdStd
        val voiceOption: AppCompatImageView

        val rate: MButton


        init {
            container = itemView.findViewById(R.id.ll_option)
            val button: MButton = itemView.findViewById(R.id.btn_option)
            title = itemView.findViewById(R.id.txt_option_title)
            rate = itemView.findViewById(R.id.btn_rate)
            loadingPic = itemView.findViewById(R.id.loading_pic)
            imgOption = itemView.findViewById(R.id.img_option)
            videoOption = itemView.findViewById(R.id.video_option)
            voiceOption = itemView.findViewById(R.id.voice_option)
        }
    }
}
