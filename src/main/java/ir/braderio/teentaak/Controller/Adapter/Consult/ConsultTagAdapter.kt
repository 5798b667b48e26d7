/*
 * Puts a NameItem's name into the row's tv_tag label, printing and ignoring any exception from
 * binding.
 */
package ir.braderio.teentaak.Controller.Adapter.Consult

import android.view.View
import app.main.ViewIds
import ir.braderio.teentaak.Model.NameItem
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class ConsultTagAdapter (
    containerView: View
) :
    MoreViewHolder<NameItem>(containerView) {

    override fun bindData(data: NameItem, payloads: List<Any>) {

        try {
            // If name is null, the template shows the literal text "null".
            containerView.findViewById<MTextView>(ViewIds.tv_tag).text = "${data.name}"


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
