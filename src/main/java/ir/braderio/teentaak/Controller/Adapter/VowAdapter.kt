/*
 * Binds one vow row from a StringPair and makes the row clickable through MoreViewHolder.
 */
package ir.braderio.teentaak.Controller.Adapter

import android.view.View
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Model.StringPair
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class VowAdapter(containerView: View) : MoreViewHolder<StringPair>(containerView) {


    override fun bindData(data: StringPair, payloads: List<Any>) {
        // Only the pair's second value is shown, and first is not used here.
        containerView.findViewById<MTextViewBold>(ViewIds.tv_vow_title).text = data.second
        // Each bind appends this layout to DataLoader's shared vowLayouts list.
        DataLoader.instance().vowLayouts.add(containerView.findViewById(
            ViewIds.ll_vow))
        addOnClickListener(containerView.findViewById(
            ViewIds.ll_vow))

    }

}
