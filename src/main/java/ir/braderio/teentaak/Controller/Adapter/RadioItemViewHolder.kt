/*
 * Holds the three views of one radio-list row, which RadioListAdapter fills and wires up. Each
 * view is looked up once, when the holder is built, so binding does not search the row again.
 */
package ir.braderio.teentaak.Controller.Adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import app.main.ViewIds
import ir.norsabex.lib.View.MTextView

class RadioItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Nullable, so the adapter sets its text with a safe call.
     */
    val textView: MTextView?
    val radioButton: RadioButton
    val layout: LinearLayout

    init {
        textView = view.findViewById(
            ViewIds.tv_radio_item
        )
        radioButton =
            view.findViewById(
                ViewIds.rb_radio_item
            )
        layout =
            view.findViewById(
                ViewIds.ll_radio_item
            )
    }
}
