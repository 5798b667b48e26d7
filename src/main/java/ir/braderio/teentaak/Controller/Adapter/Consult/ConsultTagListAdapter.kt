/*
 * Shows a NamedItem as a bold tag label, and a tap pushes ConsultantsByTagFragment filtered by
 * that tag. Navigation goes through the row's context, which must implement FragmentNavigation.
 */
package ir.braderio.teentaak.Controller.Adapter.Consult

import android.view.View
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment.FragmentNavigation
import ir.braderio.teentaak.Model.NamedItem
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultantsByTagFragment
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class ConsultTagListAdapter (
    containerView: View
) :
    MoreViewHolder<NamedItem>(containerView) {

    override fun bindData(data: NamedItem, payloads: List<Any>) {

        // The cast and data.id!! inside the listener run only when the label is tapped, outside
        // this try, so a host without FragmentNavigation or a null id throws at that point and is
        // not caught here.
        try {
            containerView.findViewById<MTextViewBold>(ViewIds.tv_tag_consult).text = data.name

            // A tap opens ConsultantsByTagFragment for this single tag id, titled with the tag name.
            containerView.findViewById<MTextViewBold>(ViewIds.tv_tag_consult).setOnClickListener {

                (containerView.context as FragmentNavigation).pushFragment(
                    ConsultantsByTagFragment.newInstance(
                        ArrayList<Int>().apply { add(data.id!!) }
                    ).apply { setToolbarData(data.name) }
                )

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
