/*
 * Binds a SelectableItem to a filter chip: it shows the title, picks the selected or unselected
 * background from the item's flag, and passes the title view to addOnClickListener.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter

import android.view.View
import ir.braderio.teentaak.Model.catalog.SelectableItem
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import app.main.DrawableIds
import app.main.ViewIds

class MarketFilterAdapter(containerView: View) : MoreViewHolder<SelectableItem>(containerView) {
    override fun bindData(data: SelectableItem, payloads: List<Any>) {
        containerView.findViewById<MTextView>(ViewIds.tv_market_filter_title).text = data.title
        // selected is force-unwrapped, so an item with a null flag throws here; false gives the
        // unselected background.
        if (data.selected!!)
            containerView.findViewById<MTextView>(ViewIds.tv_market_filter_title).setBackgroundResource(DrawableIds.bg_market_filter_selected)
        else containerView.findViewById<MTextView>(ViewIds.tv_market_filter_title).setBackgroundResource(DrawableIds.bg_market_filter_unselected)
        addOnClickListener(containerView.findViewById<MTextView>(ViewIds.tv_market_filter_title))
    }
}
