/*
 * Binds one lesson: its title, its description and a nested list of its files, each drawn by
 * CourseFileAdapter inside an inner MoreAdapter. Selection among the files is held as the
 * downloaded flag. onClickFile clears that flag on the file at selectedPosition, sets it on the
 * tapped file, refreshes both rows and posts a fileDetail event carrying the file and the lesson.
 * bindData must run before any tap, because it stores the lesson that the listener reads and
 * derives selectedPosition from the flags.
 */
package ir.braderio.teentaak.Controller.Adapter.Education

import android.view.MotionEvent
import android.view.View
import app.main.LayoutIds
import app.main.ViewIds
import app.settings.EventKeys
import ir.braderio.teentaak.Model.CourseTopicDetail
import ir.braderio.teentaak.Model.ResponseData
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.MoreView.action.MoreClickListener
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.EventBus

internal class CourseLessonAdapter(containerView: View) :
    MoreViewHolder<CourseTopicDetail>(containerView) {

    private val moreAdapter = MoreAdapter()
    private var lesson = CourseTopicDetail()
    /**
     * This is the index of the file currently flagged downloaded. It lives on the holder, so it
     * is recomputed from the lesson each time the holder is rebound.
     */
    private var selectedPosition = 0
    /**
     * Passed to the inner adapter in bindData, so it receives taps on file rows along with their
     * adapter position.
     */
    private val onClickFile = object : MoreClickListener {
        override fun onItemClick(view: View, position: Int) {
            if (lesson.files != null) {
                if (lesson.files!!.size > 0) {
                    // The old file is cleared before the new one is set, so tapping the row that
                    // is already selected clears that file and then flags it again.
                    lesson.files!!.get(selectedPosition).downloaded = false
                    moreAdapter.notifyItemChanged(selectedPosition)
                    selectedPosition = position


                    lesson.files!!.get(position).downloaded = true

                    EventBus.getDefault().post(
                        ResponseData(
                            EventKeys.instance.fileDetail,
                            lesson.files!!.get(position), lesson
                        )
                    )

                    moreAdapter.notifyItemChanged(position)
                }
            }
            when (view.id) {
                ViewIds.ll_file -> {

                }
            }
        }

        override fun onItemTouch(view: View, event: MotionEvent, position: Int): Boolean {
            return true
        }

        override fun onItemLongClick(view: View, position: Int): Boolean {
            return false
        }
    }

    override fun bindData(data: CourseTopicDetail, payloads: List<Any?>) {
        lesson = data
        // indexOfFirst returns -1 when no file is flagged, and the elvis gives 0 for a null list;
        // both end at 0. Flags [false, true] give 1, and [false, false] give -1, which becomes 0.
        selectedPosition = (data.files?.indexOfFirst { it.downloaded == true } ?: 0).coerceAtLeast(0)

        val tvLessonTitle: MTextViewBold = containerView.findViewById(ViewIds.tv_lesson_title)
        tvLessonTitle.text = data.title

        val tvLessonDescription: MTextView = containerView.findViewById(ViewIds.tv_lesson_description)
        tvLessonDescription.text = data.description

        val rcLesson: RecyclerView = containerView.findViewById(ViewIds.rc_lesson)
        rcLesson.adapter = moreAdapter
        rcLesson.layoutManager = RtlGrid(containerView.context, 1, RecyclerView.VERTICAL, false)

        moreAdapter.register(
            RegisterItem(
                LayoutIds.item_course_file,
                CourseFileAdapter::class.java,
                onClickFile
            )
        )
        moreAdapter.startAnimPosition(1)
        // Clearing before loading keeps a recycled holder from showing the previous lesson's
        // files; files must be non-null here, or !! throws.
        moreAdapter.removeAllData()
        moreAdapter.loadData(data.files!!)
        moreAdapter.attachTo(containerView.findViewById(ViewIds.rc_lesson))

    }
}
