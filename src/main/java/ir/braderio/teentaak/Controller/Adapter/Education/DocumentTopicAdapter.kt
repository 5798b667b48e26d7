/*
 * Binds one course topic as a collapsible section: its title, its description and a nested
 * one-column list of lessons. Each lesson is rendered by DocumentLessonAdapter, which in turn
 * lists its files through DocumentFileAdapter. Every bind resets the section to expanded, and
 * tapping the header toggles it.
 */
package ir.braderio.teentaak.Controller.Adapter.Education

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.ViewIds
import ir.braderio.teentaak.Model.CourseTopic
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid

class DocumentTopicAdapter(containerView: View) : MoreViewHolder<CourseTopic>(containerView) {

    /**
     * One adapter per holder, kept across binds. removeAllData below empties it before each
     * topic's lessons are loaded.
     */
    private var lessonListAdapter=MoreAdapter()
    override fun bindData(data: CourseTopic, payloads: List<Any>) {
        containerView.findViewById<MTextViewBold>(ViewIds.tv_topic_title).text = data.title
        containerView.findViewById<MTextView>(ViewIds.tv_topic_description).text = data.description
        containerView.findViewById<RecyclerView>(ViewIds.rc_topic_lesson).adapter = lessonListAdapter
        containerView.findViewById<RecyclerView>(ViewIds.rc_topic_lesson).layoutManager = RtlGrid(containerView.context, RecyclerView.VERTICAL, 1, false)
        lessonListAdapter.register(RegisterItem(LayoutIds.item_document_lesson, DocumentLessonAdapter::class.java))
        lessonListAdapter.startAnimPosition(1)
        lessonListAdapter.removeAllData()
        // lessons!! throws NullPointerException for a topic whose lessons list is null.
        lessonListAdapter.loadData(data.lessons!!)
        lessonListAdapter.attachTo(containerView.findViewById(ViewIds.rc_topic_lesson))
        // A recycled holder starts expanded, as the layout inflates it.
        Utils.show(true, containerView.findViewById<RecyclerView>(ViewIds.rc_topic_lesson))
        containerView.findViewById<AppCompatImageView>(ViewIds.iv_topic_arrow)
            .setImageResource(DrawableIds.ic_arrow_expanded)

        // Toggles the lesson list and swaps the arrow icon
        containerView.findViewById<RelativeLayout>(ViewIds.rl_topic_header).setOnClickListener {
            // The RecyclerView's visibility is the only expanded state. Nothing records it per
            // topic, so a collapsed topic that scrolls away and back comes back expanded.
            if (containerView.findViewById<RecyclerView>(ViewIds.rc_topic_lesson).visibility == View.VISIBLE) {
                Utils.show(
                    false,
                    containerView.findViewById<RecyclerView>(ViewIds.rc_topic_lesson)
                )
                containerView.findViewById<AppCompatImageView>(ViewIds.iv_topic_arrow)
                    .setImageResource(DrawableIds.ic_arrow_collapsed)
            } else {
                Utils.show(
                    true,
                    containerView.findViewById<RecyclerView>(ViewIds.rc_topic_lesson)
                )
                containerView.findViewById<AppCompatImageView>(ViewIds.iv_topic_arrow)
                    .setImageResource(DrawableIds.ic_arrow_expanded)
            }
        }

    }

}
