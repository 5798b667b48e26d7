/*
 * Binds a TitledItem to a search row by showing its title, and passes the whole row layout, not
 * only the title text, to addOnClickListener.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter

import android.view.View
import android.widget.LinearLayout
import ir.braderio.teentaak.Model.TitledItem
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import app.main.ViewIds

class SearchAdapter(containerView: View) : MoreViewHolder<TitledItem>(containerView) {
    override fun bindData(data: TitledItem, payloads: List<Any>) {
        containerView.findViewById<MTextViewBold>(ViewIds.tv_search_title).text = data.title
        addOnClickListener(containerView.findViewById<LinearLayout>(ViewIds.ll_search))
    }
}
