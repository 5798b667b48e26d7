/*
 * Fills a vertical consultant card from a ConsultantCategory: the photo is loaded through
 * loadImage with its loading view, then the full name, the category and the rate from logs are
 * set. A tap pushes a ConsultFragment for the consultant's id through the host's
 * FragmentNavigation. Nothing is caught here, so a null consultant or logs, or a host that does
 * not implement FragmentNavigation, throws.
 */
package ir.braderio.teentaak.Controller.Adapter.Consult

import android.view.View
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

class ConsultantVerticalHolder(containerView: View) :
    MoreViewHolder<ConsultantCategory>(containerView) {

    override fun bindData(data: ConsultantCategory, payloads: List<Any>) {

        with(containerView) {

            findViewById<AppCompatImageView>(ViewIds.imv_consultant_vertical).loadImage(
                context,
                data.consultant!!.pic,
                findViewById(ViewIds.pv_loading_pic_consultant_vertical)
            )

            // Name and family are joined by one space; a null part is shown as "null".
            findViewById<MTextViewBold>(ViewIds.tv_consultant_vertical_title).text =
                "${data.consultant!!.name} ${data.consultant!!.family}"

            findViewById<MTextView>(ViewIds.tv_consultant_vertical_category).text = data.category

            findViewById<MTextView>(ViewIds.tv_consultant_vertical_point).text = data.logs!!.rate

            findViewById<LinearLayout>(ViewIds.ll_consultant_vertical).setOnClickListener {
                (context as FragmentNavigation).apply {
                    // The id is read at tap time from the data captured at this bind.
                    val f = ConsultFragment.newInstance(data.consultant!!.id)
                    f.setToolbarData("")
                    pushFragment(f)
                }
            }

        }

    }


}
