package social.aan.app.norsabex.adapter.ranking

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Model.Player
import ir.norsabex.lib.View.CircleImageView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.ProgressView

/**
 * Shows a RecyclerView list of winning Player items, much like the player ranking list, but each
 * row carries a date and a prize instead of a score. Rows are inflated from more_winner. The
 * holder finds its views by the same tv_more_player_* and imv/pv IDs, so that layout must define
 * all of them.
 */
class WinnerAdapter (
    private val context: Context,
    private val items: List<Player>
) : RecyclerView.Adapter<WinnerAdapter.WinnerViewHolder>() {

    /**
     * Any exception while binding is caught and printed, leaving the row partly bound rather than
     * crashing the list.
     */
    override fun onBindViewHolder(holder: WinnerViewHolder, i: Int) {
        try {
            val player = items[i]
            holder.nameView.text = player.name
            if (player.picUrl!=null && player.picUrl!=""){
                holder.iconView.loadImageWithPlaceHolder(context,player.picUrl!!,holder.progressView)
            }else  holder.iconView.setImageResource(DrawableIds.default_player_icon)

            // Date and prize are copied as given; no formatting is applied.
            holder.dateView.text = player.date
            holder.prizeView.text = player.prize

            // The rank comes from the position, not from the Player: position 0 shows "01",
            // position 11 shows "12".
            val row = i + 1
            if (row.toString().length < 2) {
                holder.rowView.text = "0" + row.toString()
            } else
                holder.rowView.text = row.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): WinnerViewHolder {
        val view = LayoutInflater.from(context)
            .inflate(LayoutIds.more_winner, parent, false)
        return WinnerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Caches the six child views once per inflated row. The prize view is looked up as a plain
     * MTextView, while the other text views are bold.
     */
    class WinnerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rowView = view.findViewById<MTextViewBold>(ViewIds.tv_more_player_row)
        val nameView = view.findViewById<MTextViewBold>(ViewIds.tv_more_player_name)
        val dateView = view.findViewById<MTextViewBold>(ViewIds.tv_more_player_date)
        val prizeView = view.findViewById<MTextView>(ViewIds.tv_more_player_prize)
        val iconView = view.findViewById<CircleImageView>(ViewIds.imv_more_player_icon)
        val progressView = view.findViewById<ProgressView>(ViewIds.pv_more_player_content)
    }
}
