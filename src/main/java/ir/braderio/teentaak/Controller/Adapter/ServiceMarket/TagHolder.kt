/*
 * Binds a tag row the same way as ServiceTagListAdapter but without a try/catch, so binding errors
 * propagate to the caller.
 */
package ir.braderio.teentaak.Controller.Adapter.ServiceMarket

import android.view.View
import android.widget.RelativeLayout
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.IdName
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServicesByTagFragment
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class TagHolder (containerView: View) : MoreViewHolder<IdName>(containerView) {
    override fun bindData(data: IdName, payloads: List<Any>) {
        containerView.findViewById<MTextViewBold>(ViewIds.tv_tag_service).text=data.name

        // Tapping pushes ServicesByTagFragment for this single tag, for example id 7 sent as
        // ["7"]. The context must implement BaseFragment.FragmentNavigation, and name must be
        // non-null at tap time.
        containerView.findViewById<RelativeLayout>(ViewIds.rlTag).setOnClickListener {
            val list= ArrayList<String>().apply {
                add(data.id.toString())
            }
            (containerView.context as BaseFragment.FragmentNavigation).pushFragment(
                ServicesByTagFragment.newInstance(data.name!!,list).apply {
                    this.setToolbar(data.name)
                }
            )
        }
    }
}
