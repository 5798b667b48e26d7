/*
 * Binds a course topic as an expandable row: its title, its description and a nested list of
 * lessons drawn by CourseLessonAdapter through a MoreAdapter owned by this holder. Each bind
 * replaces the lesson data and resets the list and the expand icon to the visibility the layout
 * had when the holder was created. Tapping the header flips that visibility and the icon, so
 * expansion belongs to the view, not the topic, and is lost when the holder is rebound.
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

internal class CourseTopicAdapter(containerView: View) :
    MoreViewHolder<CourseTopic>(containerView) {
    private val lessonAdapter = MoreAdapter()

    /**
     * Lesson list visibility as inflated from the layout, restored on every bind.
     */
    private val defaultLessonVisibility =
        containerView.findViewById<RecyclerView>(ViewIds.rc_topic_lesson).visibility

    override fun bindData(data: CourseTopic, payloads: List<Any?>) {
        val tvTopicTitle: MTextViewBold = containerView.findViewById(ViewIds.tv_topic_title)
        tvTopicTitle.text = data.title

        val tvTopicDescription: MTextView = containerView.findViewById(ViewIds.tv_topic_description)
        tvTopicDescription.text = data.description

        val rcTopicLesson: RecyclerView = containerView.findViewById(ViewIds.rc_topic_lesson)
        rcTopicLesson.adapter = lessonAdapter
        rcTopicLesson.layoutManager =
            RtlGrid(containerView.context, 1, RecyclerView.VERTICAL, false)

        lessonAdapter.register(
            RegisterItem(
                LayoutIds.item_course_lesson,
                CourseLessonAdapter::class.java
            )
        )
        lessonAdapter.startAnimPosition(1)
        // Clearing first keeps a recycled holder from mixing the previous topic's lessons with
        // these ones; lessons must be non-null, or !! throws NullPointerException.
        lessonAdapter.removeAllData()
        lessonAdapter.loadData(data.lessons!!)
        lessonAdapter.attachTo(containerView.findViewById(ViewIds.rc_topic_lesson))

        // A recycled holder starts from the layout's own expanded or collapsed state.
        rcTopicLesson.visibility = defaultLessonVisibility
        // The icon follows the restored visibility, so a layout that inflates the list as visible
        // starts with the expanded icon.
        containerView.findViewById<AppCompatImageView>(ViewIds.imv_topic_expand).setImageResource(
            if (defaultLessonVisibility == View.VISIBLE) DrawableIds.ic_topic_expanded
            else DrawableIds.ic_topic_collapsed
        )

        // Toggles the lesson list of this topic
        containerView.findViewById<RelativeLayout>(ViewIds.rl_topic).setOnClickListener {
            // Looked up again inside the listener instead of captured from bindData, and it
            // resolves to the same view as the outer variable.
            val rcTopicLesson: RecyclerView = containerView.findViewById(ViewIds.rc_topic_lesson)
            // The expanded state is read from the list's visibility, not from the data item, and
            // bindData resets it to the layout's default.
            if (rcTopicLesson.visibility == View.VISIBLE) {
                Utils.show(false, rcTopicLesson)
                containerView.findViewById<AppCompatImageView>(ViewIds.imv_topic_expand)
                    .setImageResource(DrawableIds.ic_topic_collapsed)
            } else {
                // Any visibility other than VISIBLE, GONE or INVISIBLE alike, takes this branch
                // and expands the list.
                Utils.show(true, rcTopicLesson)
                containerView.findViewById<AppCompatImageView>(ViewIds.imv_topic_expand)
                    .setImageResource(DrawableIds.ic_topic_expanded)
            }

        }
    }
}
