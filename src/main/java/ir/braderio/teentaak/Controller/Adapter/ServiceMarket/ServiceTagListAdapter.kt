/*
 * Shows a tag's name and, when tapped, opens the list of services for that tag with the tag name
 * as the toolbar title.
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

class ServiceTagListAdapter (containerView: View) : MoreViewHolder<IdName>(containerView) {
    override fun bindData(data: IdName, payloads: List<Any>) {
        // The try only guards binding. The click lambda runs later, outside it, so a null name or
        // a context lacking FragmentNavigation throws on tap.
        try {
            containerView.findViewById<MTextViewBold>(ViewIds.tv_tag_service).text=data.name


            containerView.findViewById<RelativeLayout>(ViewIds.rlTag).setOnClickListener {
                // The tag id is sent as a one-element list of strings, so id 7 becomes ["7"].
                val list= ArrayList<String>().apply {
                    add(data.id.toString())
                }
                (containerView.context as BaseFragment.FragmentNavigation).pushFragment(
                    ServicesByTagFragment.newInstance(data.name!!,list).apply {
                        this.setToolbar(data.name)
                    }
                )
            }
        }catch (e:Exception){
            e.printStackTrace()
        }

    }
}
