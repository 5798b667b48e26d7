/*
 * Row holder for String items whose bind changes nothing, so each row keeps the look of its
 * inflated layout.
 */
package ir.braderio.teentaak.Controller.Adapter.Consult

import android.view.View
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class ReserveSpinnerAdapter(containerView: View) : MoreViewHolder<String>(containerView) {
    init {
        MoreAdapter()
    }
    override fun bindData(data: String, payloads: List<Any>) {
    }
}
