/*
 * Fills a horizontal consultant card from a ConsultantCategory: the photo is loaded through
 * loadImage with a loading view, then the full name, the category and the rate from logs are set.
 * A tap pushes a ConsultFragment for the consultant's id through the host's FragmentNavigation.
 * None of this is wrapped in try, so a null consultant or logs makes bindData throw.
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

class ConsultantHorizontalHolder(containerView: View) :
    MoreViewHolder<ConsultantCategory>(containerView) {

    override fun bindData(data: ConsultantCategory, payloads: List<Any>) {

        with(containerView) {

            findViewById<AppCompatImageView>(ViewIds.imv_consultant_horizontal).loadImage(
                context,
                data.consultant!!.pic,
                findViewById(ViewIds.pv_loading_pic_consultant_horizontal)
            )

            // Name and family are joined by one space; if either is null it appears as "null".
            findViewById<MTextViewBold>(ViewIds.tv_consultant_horizontal_title).text =
                "${data.consultant!!.name} ${data.consultant!!.family}"

            findViewById<MTextView>(ViewIds.tv_consultant_horizontal_category).text = data.category

            findViewById<MTextView>(ViewIds.tv_consultant_horizontal_point).text = data.logs!!.rate

            findViewById<LinearLayout>(ViewIds.ll_consultant_horizontal).setOnClickListener {
                (context as FragmentNavigation).apply {
                    // The consultant id is read when the card is tapped, from the data captured at
                    // this bind.
                    val f = ConsultFragment.newInstance(data.consultant!!.id)
                    // The toolbar title is set to an empty string before the fragment is pushed.
                    f.setToolbarData("")
                    pushFragment(f)
                }
            }

        }

    }


}
