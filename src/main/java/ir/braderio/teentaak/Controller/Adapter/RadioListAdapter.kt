/*
 * Shows LocationItem rows as a single-choice radio list and tracks which one is selected. A tap on
 * the button or its row records that item's id and rebinds every row, so only the matching row
 * stays checked.
 */
package ir.braderio.teentaak.Controller.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.main.LayoutIds
import app.model.LocationItem

class RadioListAdapter(val items : ArrayList<LocationItem>, private val context: Context)
    : RecyclerView.Adapter<RadioItemViewHolder>() {


    /**
     * Holds the selected item's id, not its list index. It is -1 until the first tap, so
     * selectedItem is null then.
     */
    var lastCheckedPosition = -1
        private set
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RadioItemViewHolder, position: Int) {
        holder.textView?.text = items[position].name
        if (items[position].id == lastCheckedPosition) {

            holder.radioButton.isChecked = true
        } else {
            holder.radioButton.isChecked = false
        }

        holder.radioButton.setOnClickListener { v: View? ->
            lastCheckedPosition = items[position].id!!
            // Rebinds every row, because the row that was checked before must be cleared too.
            notifyItemRangeChanged(0, items.size)
                  }

        // A tap anywhere on the row goes through the button's click handler, so both paths select
        // the item in the same way.
        holder.layout.setOnClickListener(HolderClickForwarder(holder))
    }

    private class HolderClickForwarder internal constructor(private val holder: RadioItemViewHolder) :
        View.OnClickListener {
        override fun onClick(view: View) {
            holder.radioButton.performClick()
           }
    }
    /**
     * Null when no item's id matches, as before any tap.
     */
    val selectedItem: LocationItem? get() = items.firstOrNull { it.id == lastCheckedPosition }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RadioItemViewHolder {

        val view = LayoutInflater.from(context)
            .inflate(LayoutIds.item_radio_row_dialog, parent, false)


       return RadioItemViewHolder(view)
    }
}
