/*
 * Shows the details of one course, which it reads from its parent fragment, and loads two related
 * horizontal lists under them. onAttach takes the parent as a CourseProvider, and onInitView then
 * fills the text and image views from that course. It then starts two repository requests, one for
 * the course's category and one for its teacher, and observes each result with this fragment as
 * lifecycle owner. Successful data is passed to bindCategories or bindTeacherCourses, which wire a
 * RecyclerView to a dedicated MoreAdapter. Both flows share one progress view,
 * pv_course_information.
 */
package ir.braderio.teentaak.View.Fragment.Content.education

import android.content.Context
import android.graphics.Paint
import android.os.Bundle
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.core.main.R
import app.data.common.CustomResult.Status
import app.media.repository.EducationRepo
import ir.braderio.teentaak.Controller.Adapter.Education.MoreEducationCourseAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Model.Course
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.CircleImageView
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid
import org.koin.android.ext.android.inject

class CourseDetailFragment : BaseFragment() {

    private val repository: EducationRepo by inject()

    /**
     * Each list keeps its own adapter for the fragment's lifetime. Each bind call clears it before
     * loading, so a repeated emission replaces the items instead of appending to them.
     */
    private val courseAdapter = MoreAdapter()
    private val teacherAdapter = MoreAdapter()
    /**
     * Set in onAttach. Any read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var courseData: CourseProvider

    companion object Factory {
        fun newInstance(): CourseDetailFragment {
            // The bundle stays empty because the course comes from the parent fragment, not from
            // the arguments.
            val b = Bundle()
            return CourseDetailFragment().apply { arguments = b }
        }
    }

    override fun getLayoutId2() = R.layout.fragment_course_information

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if there is no parent fragment or if the parent does not implement
        // CourseProvider. That makes hosting inside such a parent a precondition.
        courseData = parentFragment as CourseProvider
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        // initArguments runs first, then bindCourseData. Binding needs requireView(), which is
        // available by the time onInitView is called.
        initArguments()
        bindCourseData()
    }

    private fun initArguments() {
        arguments
    }

    private fun bindCourseData() {
        // The !! throws if the parent has no course yet. The provider must therefore hold one
        // before this view is initialised.
        val course = courseData.getCourse()!!

        with(requireView()) {
            findViewById<JustifiedTextView>(R.id.tv_course_description).apply {
                // Kotlin's toString() on a null value yields the text "null", so a missing
                // description is shown as that word.
                setText(course.description.toString())
                setAlignment(Paint.Align.RIGHT)
                setLineSpacing(20)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            }
            findViewById<JustifiedTextView>(R.id.tv_course_goal).apply {
                setText(course.goal.toString())
                setAlignment(Paint.Align.RIGHT)
                setLineSpacing(20)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            }
            findViewById<JustifiedTextView>(R.id.tv_teacher_about).apply {
                // Every teacherData!! in this method throws if the course has no teacher data.
                setText(course.teacherData!!.about.toString())
                setAlignment(Paint.Align.RIGHT)
                setLineSpacing(20)
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            }
            findViewById<MTextViewBold>(R.id.tv_teacher_name).text =
                course.teacherData!!.name.toString()

            // آواتار
            val avatar = course.teacherData!!.avatar
            // A null or empty avatar shows the local placeholder drawable. Any other value is
            // handed to loadImageWithCallback.
            if (avatar.isNullOrEmpty()) {
                findViewById<CircleImageView>(R.id.imv_teacher_pic)
                    .setImageResource(R.drawable.ic_teacher_placeholder)
            } else {
                findViewById<CircleImageView>(R.id.imv_teacher_pic)
                    .loadImageWithCallback(requireContext(), avatar)
            }

            // اطلاعات دوره
            findViewById<MTextView>(R.id.tv_course_provider).text = course.provider
            findViewById<MTextView>(R.id.tv_course_producer).text = course.producer
            findViewById<MTextView>(R.id.tv_course_teacher).text = course.teacherData!!.name
            findViewById<MTextView>(R.id.tv_course_due_date).text = course.dueDate
            findViewById<MTextView>(R.id.tv_course_meeting_number).text = course.meetingNumber
            findViewById<MTextView>(R.id.tv_course_present_date).text = course.presentDate
            findViewById<MTextView>(R.id.tv_course_age).text = course.age
            findViewById<MTextView>(R.id.tv_courses_category).text = course.category

            // داده‌های وابسته
            loadCategories(course.catId.toString())
            // Both requests are launched in lifecycleScope one after the other. Their results can
            // arrive in either order, and each one updates only its own section.
            loadTeacherCourses(course.teacherData!!.id.toString())

            // کلیک دسته‌بندی
            findViewById<AppCompatImageView>(R.id.btn_category_more).setOnClickListener {
                // The click listener captures this course's catId. The pushed category screen
                // therefore always matches the course bound here.
                fragmentNavigation.pushFragment(
                    CategoryCourseFragment.newInstance(course.catId.toString())
                )
            }
            // کلیک معلم
            findViewById<AppCompatImageView>(R.id.btn_teacher_more).setOnClickListener {
                fragmentNavigation.pushFragment(
                    TeacherCourseFragment.newInstance(
                        course.teacherData!!.id.toString()
                    )
                )
            }
        }
    }

    private fun loadCategories(catId: String) {
        // The category id is sent with the fixed string arguments "1" and "5".
        repository
            .courseCategories(
                lifecycleScope,
                catId,
                "1",
                "5"
            )
            .observe(this, Observer { result ->
                when (result.status) {
                    // The dialog is skipped only when the code is 1001 and a message exists. For
                    // example, code 1001 with a null message still shows a dialog with empty text,
                    // while code 500 with message "x" shows "x". The progress view is not hidden
                    // on this path.
                    Status.ERROR -> {
                        val err = result.errorMessage!!
                        // خطای 1001 همراه با پیام در اینجا نمایش داده نمی‌شود
                        if (err.code != 1001 || err.message == null) {
                            Utils.showMessage(
                                requireActivity(),
                                err.message ?: "",
                                "",
                                getString(R.string.ok)
                            )
                        }
                    }
                    Status.SUCCESS -> {
                        // A null data payload on SUCCESS is ignored. Statuses other than ERROR and
                        // SUCCESS fall to the empty else branch.
                        result.data?.let { bindCategories(it) }
                    }
                    else -> {
                    }
                }
            })
    }

    private fun loadTeacherCourses(teacherId: String) {
        // The progress view is shown here and hidden by both teacher outcomes below.
        // bindCategories also hides it, so whichever request finishes first can clear it.
        Utils.show(true, requireView().findViewById(R.id.pv_course_information))
        repository
            .getCourseListTeacher(
                lifecycleScope,
                teacherId,
                "1",
                "5"
            )
            .observe(this, Observer { result ->
                when (result.status) {
                    Status.ERROR -> {
                        Utils.show(false, requireView().findViewById(R.id.pv_course_information))
                        val err = result.errorMessage!!
                        // خطای 1001 همراه با پیام در اینجا نمایش داده نمی‌شود
                        if (err.code != 1001 || err.message == null) {
                            Utils.showMessage(
                                requireActivity(),
                                err.message ?: "",
                                "",
                                getString(R.string.ok)
                            )
                        }
                    }
                    Status.SUCCESS -> {
                        // The progress view is hidden before binding, so it also disappears when
                        // data is null.
                        Utils.show(false, requireView().findViewById(R.id.pv_course_information))
                        result.data?.let { bindTeacherCourses(it) }
                    }
                    else -> {
                    }
                }
            })
    }

    private fun bindCategories(categories: List<Course>) {
        Utils.show(false, requireView().findViewById(R.id.pv_course_information))
        // An empty list hides the whole category section. The adapter is still configured below
        // with that empty list.
        if (categories.isEmpty()) {
            Utils.show(false, requireView().findViewById(R.id.ll_course_category))
        }

        requireView().findViewById<RecyclerView>(R.id.rc_course_category_list).apply {
            adapter = courseAdapter
            // RtlGrid is built with a span count of 1 and horizontal orientation, which gives a
            // single row of items.
            layoutManager = RtlGrid(requireContext(), 1, RecyclerView.HORIZONTAL, false)
        }

        courseAdapter.apply {
            // Registration happens on every bind. removeAllData then drops the items from any
            // earlier emission before loadData adds the new list and attachTo binds the adapter to
            // the same RecyclerView.
            register(RegisterItem(R.layout.item_more_education_course, MoreEducationCourseAdapter::class.java))
            startAnimPosition(1)
            removeAllData()
            loadData(categories)
            attachTo(requireView().findViewById(R.id.rc_course_category_list))
        }
    }

    private fun bindTeacherCourses(courses: List<Course>) {
        // An empty result hides only the teacher section. The progress view has already been
        // hidden by the SUCCESS branch.
        if (courses.isEmpty()) {
            Utils.show(false, requireView().findViewById(R.id.ll_course_teacher))
        }

        requireView().findViewById<RecyclerView>(R.id.rc_course_list_teacher).apply {
            adapter = teacherAdapter
            layoutManager = RtlGrid(requireContext(), 1, RecyclerView.HORIZONTAL, false)
        }

        teacherAdapter.apply {
            // This uses the same item layout and holder class as the category list, so both rows
            // render courses identically.
            register(RegisterItem(R.layout.item_more_education_course, MoreEducationCourseAdapter::class.java))
            startAnimPosition(1)
            removeAllData()
            loadData(courses)
            attachTo(requireView().findViewById(R.id.rc_course_list_teacher))
        }
    }
}
