/*
 * Binds one consultant card from a ConsultantCategory: a photo with a loading indicator, the full
 * name, category and rate. A click opens that consultant's page through the host's
 * FragmentNavigation. Both consultant and logs are asserted non-null, so a record missing either
 * one throws during binding.
 */
package ir.braderio.teentaak.Controller.Adapter.Consult

import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment.FragmentNavigation
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Model.ConsultantCategory
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultFragment
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.ProgressView
import android.view.View

class MoreConsultAdapter(containerView: View) :
    MoreViewHolder<ConsultantCategory>(containerView) {
    override fun bindData(data: ConsultantCategory, payloads: List<Any>) {
        val consultant=data.consultant!!
        containerView.findViewById<AppCompatImageView>(ViewIds.imv_consultant)
            .loadImage(
                containerView.context,
                consultant.pic,
                containerView.findViewById<ProgressView>(ViewIds.pv_loading_pic_consultant)
            )
        // Name and family are joined with one space; a null part appears as the text "null" in the
        // string template.
        containerView.findViewById<MTextViewBold>(ViewIds.tv_consultant_title).text ="${consultant.name} ${consultant.family}"
        containerView.findViewById<MTextView>(ViewIds.tv_consultant_category).text =data.category
        containerView.findViewById<MTextView>(ViewIds.tv_consultant_point).text =data.logs!!.rate
        // The listener captures the consultant from this bind, so a recycled card opens whichever
        // consultant it was last bound to; the pushed fragment starts with an empty toolbar title.
        containerView.findViewById<LinearLayout>(ViewIds.ll_consultant).setOnClickListener {
            (containerView.context as FragmentNavigation).pushFragment(
                ConsultFragment.newInstance(consultant.id).apply {
                    setToolbarData("")
                }
            )
        }
    }
}
