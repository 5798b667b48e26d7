/*
 * Binds a search entry row: the layout's title goes into the search label, and the search
 * container is registered for clicks through the inherited addOnClickListener.
 */
package ir.braderio.teentaak.Controller.Adapter

import android.view.View
import android.widget.LinearLayout
import app.main.ViewIds
import ir.braderio.teentaak.Model.DynamicLayout
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class HomeSearchAdapter(containerView: View) : MoreViewHolder<DynamicLayout>(containerView) {

    override fun bindData(data: DynamicLayout, payloads: List<Any>) {
        containerView.findViewById<MTextViewBold>(ViewIds.tv_search).text = data.title
        addOnClickListener(containerView.findViewById<LinearLayout>(ViewIds.ll_search))
    }


}
