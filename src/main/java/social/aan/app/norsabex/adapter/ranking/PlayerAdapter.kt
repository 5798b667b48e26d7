/*
 * Backs a RecyclerView ranking list of Player items. onCreateViewHolder inflates the more_player
 * row, and PlayerViewHolder looks up its child views once. onBindViewHolder then fills name,
 * score, picture and a rank number taken from the item's position.
 */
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
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.ProgressView

class PlayerAdapter (
    private val context: Context,
    private val items: List<Player>
) : RecyclerView.Adapter<PlayerAdapter.PlayerViewHolder>() {

    /**
     * The whole bind sits in a try block, so any exception is only printed and the row may stay
     * partly filled.
     */
    override fun onBindViewHolder(holder: PlayerViewHolder, i: Int) {
        try {
            val player = items[i]
            holder.nameView.text = player.name
            if (player.picUrl!=null && player.picUrl!=""){
                // The holder's ProgressView is handed to the loader together with the URL; a null
                // or empty URL shows the default player icon instead.
                holder.iconView.loadImageWithPlaceHolder(context,player.picUrl!!,holder.progressView)
            }else  holder.iconView.setImageResource(DrawableIds.default_player_icon)

            holder.scoreView.text = player.score

            // The rank is the list position plus one, so the order of items alone decides the
            // shown rank.
            val row = i + 1
            // Pads to two digits only: position 4 gives "05", position 9 gives "10", and position
            // 122 gives "123".
            if (row.toString().length < 2) {
                holder.rowView.text = "0" + row.toString()
            } else
                holder.rowView.text = row.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): PlayerViewHolder {
        // Passing parent with false lets the row take the parent's layout params while
        // RecyclerView does the attaching.
        val view = LayoutInflater.from(context)
            .inflate(LayoutIds.more_player, parent, false)
        return PlayerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    class PlayerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rowView = view.findViewById<MTextViewBold>(ViewIds.tv_more_player_row)
        val nameView = view.findViewById<MTextViewBold>(ViewIds.tv_more_player_name)
        val scoreView = view.findViewById<MTextViewBold>(ViewIds.tv_more_player_score)
        val iconView = view.findViewById<CircleImageView>(ViewIds.imv_more_player_icon)
        val progressView = view.findViewById<ProgressView>(ViewIds.pv_more_player_content)
    }

}
