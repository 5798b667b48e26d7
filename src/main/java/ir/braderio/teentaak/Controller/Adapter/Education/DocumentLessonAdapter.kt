/*
 * Binds one lesson of a course topic: its title, its description and a nested one-column list of
 * its files, each row built by DocumentFileAdapter from item_document_file.
 */
package ir.braderio.teentaak.Controller.Adapter.Education

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.main.LayoutIds
import app.main.ViewIds
import ir.braderio.teentaak.Model.CourseTopicDetail
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid

class DocumentLessonAdapter(containerView: View) :
    MoreViewHolder<CourseTopicDetail>(containerView) {
    private var lesson = CourseTopicDetail()
    private var lessonAdapter = MoreAdapter()

    override fun bindData(data: CourseTopicDetail, payloads: List<Any>) {
        lesson=data
        containerView.findViewById<MTextViewBold>(ViewIds.tv_lesson_title).text = data.title
        containerView.findViewById<MTextView>(ViewIds.tv_lesson_description).text = data.description
        containerView.findViewById<RecyclerView>(ViewIds.rc_lesson).adapter = lessonAdapter
        containerView.findViewById<RecyclerView>(ViewIds.rc_lesson).layoutManager =
            RtlGrid(containerView.context, RecyclerView.VERTICAL, 1, false)
        lessonAdapter.register(RegisterItem(LayoutIds.item_document_file, DocumentFileAdapter::class.java))
        lessonAdapter.startAnimPosition(1)
        // Clearing before loading stops a recycled holder from showing the previous lesson's files
        // next to the new ones.
        lessonAdapter.removeAllData()
        // files!! throws NullPointerException for a lesson whose files list is null. An empty list
        // just shows no rows.
        lessonAdapter.loadData(lesson.files!!)
        lessonAdapter.attachTo(containerView.findViewById<RecyclerView>( ViewIds.rc_lesson))
    }

}
