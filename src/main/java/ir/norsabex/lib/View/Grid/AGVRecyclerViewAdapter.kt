package ir.norsabex.lib.View.Grid

import androidx.recyclerview.widget.RecyclerView

/**
 * The adapter an AsymmetricRecyclerViewAdapter wraps: it creates and binds one view per item, and
 * getItem gives each item's spans (a null item takes one cell).
 */
abstract class AGVRecyclerViewAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    abstract fun getItem(position: Int): AsymmetricItem?
}
