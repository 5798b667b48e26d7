/*
 * Shows a single tag's name in a row, and any exception during binding is printed and swallowed
 * rather than passed on.
 */
package ir.braderio.teentaak.Controller.Adapter.ServiceMarket

import android.view.View
import app.main.ViewIds
import ir.braderio.teentaak.Model.ServiceTag
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class ServiceTagAdapter (containerView: View) : MoreViewHolder<ServiceTag>(containerView) {
    override fun bindData(data: ServiceTag, payloads: List<Any>) {
        try {
            containerView.findViewById<MTextView>(ViewIds.tv_tag).text=data.tagName
        }catch (e:Exception){
            e.printStackTrace()
        }

    }
}
