/*
 * Fills one list row from a CourseHistory: the course title, a progress label and bar, the counts
 * of files, sounds and videos, and a click handler that opens that course's page. The non-null
 * assertions on course, userHistory and progressValue mean a history missing any of them throws
 * NullPointerException while binding. The click handler needs the row's context to implement
 * BaseFragment.FragmentNavigation.
 */
package ir.braderio.teentaak.Controller.Adapter.Education

import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.CourseHistory
import ir.braderio.teentaak.View.Fragment.Content.education.CoursePageFragment
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import app.main.StringIds
import app.main.ViewIds
import app.settings.MainViewHolder

class MoreBackpackAdapter(override val containerView: View) : MoreViewHolder<CourseHistory>(containerView) {

    override fun bindData(data: CourseHistory, payloads: List<Any>) {
        containerView.findViewById<MTextViewBold>(ViewIds.tv_course_backpack_title).text = data.course!!.title

        // The label is the localized progress text, one space, then the raw value followed by " %
        // ".
        containerView.findViewById<MTextView>(ViewIds.tv_progress).text =
            containerView.context.getString(StringIds.progress_label) + " " + "${data.userHistory!!.progressValue} % "

        // The bar takes an Int, so a fractional progressValue is cut down by toInt: 42.7 shows as
        // 42 on the bar but as 42.7 in the label.
        containerView.findViewById<ProgressBar>(ViewIds.pb_backpack).progress = data.userHistory!!.progressValue!!.toInt()

        containerView.findViewById<MTextView>(ViewIds.tv_backpack_document).text =
            data.course!!.totalFile.toString() + " " + containerView.context.getString(StringIds.document_label)
        containerView.findViewById<MTextView>(ViewIds.tv_backpack_sound).text =
            data.course!!.totalSound.toString() + " " + containerView.context.getString(StringIds.sound_label)
        containerView.findViewById<MTextView>(ViewIds.tv_backpack_video).text =
            data.course!!.totalVideo.toString() + " " + containerView.context.getString(StringIds.video_label)

        // The listener is set again on every bind, so it always opens the course bound most
        // recently; the context cast and the toolbar icons are only checked on a click, where a
        // non-navigation context throws ClassCastException and a null icon throws
        // NullPointerException.
        containerView.findViewById<LinearLayout>(ViewIds.ll_backpack_item).setOnClickListener {
            val navigation = containerView.context as BaseFragment.FragmentNavigation
            val fragment = CoursePageFragment.newInstance(data.course!!.id.toString())
            fragment.setToolbar(
                "", arrayOf<View>(MainViewHolder.iconCart!!, MainViewHolder.iconSettings!!)
            )
            navigation.pushFragment(fragment)
        }

    }
}
