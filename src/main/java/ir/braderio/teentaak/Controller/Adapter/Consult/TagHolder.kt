/*
 * Binds one named tag to a row: the tag name fills the text, and tapping the row opens
 * ConsultantsByTagFragment for that single tag, titled with the name and pushed through the
 * hosting navigation.
 */
package ir.braderio.teentaak.Controller.Adapter.Consult

import android.view.View
import android.widget.RelativeLayout
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.NamedItem
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultantsByTagFragment
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

internal class TagHolder(containerView: View) : MoreViewHolder<NamedItem>(containerView) {
    override fun bindData(data: NamedItem, payloads: List<Any?>) {
        val tvTagService: MTextViewBold = containerView.findViewById(ViewIds.tv_tag_service)
        tvTagService.setText(data.name)

        containerView.findViewById<RelativeLayout>(ViewIds.rl_tag_service).setOnClickListener {
            val tags: ArrayList<Int> = ArrayList()
            // A tag with a null id throws NullPointerException when the row is tapped, not when it
            // is bound.
            tags.add(data.id ?: throw NullPointerException())
            // The view's context must implement BaseFragment.FragmentNavigation, or this cast
            // throws ClassCastException.
            val navigation = containerView.context as BaseFragment.FragmentNavigation
            val fragment = ConsultantsByTagFragment.newInstance(tags)
            fragment.setToolbarData(data.name)
            navigation.pushFragment(fragment)
        }
    }
}
