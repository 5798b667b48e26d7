/*
 * Fills one consultant row from a ConsultantCategory and makes the row open that consultant's
 * ConsultFragment when tapped. bindData writes the picture, full name, category and rating into
 * the row's views and sets a click listener that pushes the fragment through the hosting context.
 */
package ir.braderio.teentaak.Controller.Adapter.Consult

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Model.ConsultantCategory
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultFragment
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

class ConsultantsHolder(containerView: View) : MoreViewHolder<ConsultantCategory>(containerView) {

    override fun bindData(data: ConsultantCategory, payloads: List<Any>) {
        containerView.findViewById<AppCompatImageView>(ViewIds.imv_consultant).loadImage (
            containerView.context, data.consultant!!.pic, containerView.findViewById(ViewIds.pv_loading_pic_consultant)
        )
        // The title is name and family joined by one space; consultant and logs must be non-null
        // here, or the !! calls throw.
        containerView.findViewById<MTextViewBold>(ViewIds.tv_consultant_title).text = "${data.consultant!!.name} ${data.consultant!!.family}"
        containerView.findViewById<MTextView>(ViewIds.tv_consultant_category).text = data.category
        containerView.findViewById<MTextView>(ViewIds.tv_consultant_point).text = data.logs!!.rate
        // The view's context must implement BaseFragment.FragmentNavigation, or the cast throws on
        // tap.
        containerView.findViewById<LinearLayout>(ViewIds.ll_consultant).setOnClickListener {
            (containerView.context as BaseFragment.FragmentNavigation).pushFragment(
                ConsultFragment.newInstance(data.consultant!!.id).apply {
                    setToolbarData("")
                }
            )
        }
    }
}
