/*
 * Fills one list row from a Course: title, description and thumbnail, plus a gradient background
 * tinted from the thumbnail's dominant colour, and a click handler that opens the course page. The
 * thumbnail is fetched twice: once through loadImage for display, and once by Glide as a Bitmap,
 * from which Palette picks a colour. Because the bitmap arrives later, boundData records the last
 * course bound so that a late result for an earlier course is dropped.
 */
package ir.braderio.teentaak.Controller.Adapter.Education

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.palette.graphics.Palette
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Model.Course
import ir.braderio.teentaak.View.Fragment.Content.education.CoursePageFragment
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.ProgressView
import app.main.ViewIds
import app.settings.MainViewHolder

class MoreEducationCourseAdapter(override val containerView: View) :
    MoreViewHolder<Course>(containerView) {

    /**
     * Read only by the Glide callback, which compares it by reference against the course that
     * started the request.
     */
    private var boundData: Course? = null

    override fun bindData(data: Course, payloads: List<Any>) {
        boundData = data

        containerView.findViewById<MTextViewBold>(ViewIds.tv_course_title).text = data.title
        containerView.findViewById<MTextView>(ViewIds.tv_course_description).text = data.description

        // Passes the image view, context, thumbnail URL string and the row's loading ProgressView
        // to the shared loadImage helper.
        loadImage(
            containerView.findViewById<AppCompatImageView>(ViewIds.imv_course), containerView.context,
            data.thumbnail.toString(), containerView.findViewById<ProgressView>(ViewIds.pv_loading_pic_course)
        )

        // Only exceptions thrown while starting this request are caught and printed; no failure
        // callback is overridden, so a failed load leaves the background unchanged.
        try {
            Glide.with(containerView.context).asBitmap().load(data.thumbnail.toString())
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap, transition: Transition<in Bitmap>?
                    ) {
                        // If the holder was rebound to another Course object before this bitmap
                        // arrived, this colour belongs to the old row, so it is skipped.
                        if (boundData !== data) return
                        // The palette is generated synchronously inside the callback, on whichever
                        // thread Glide delivers it.
                        val palette = Palette.Builder(resource).generate()

                        // Gradient from the picked swatch colour, or a fixed fallback colour
                        var colors: IntArray? = null
                        // When dominantSwatch is null, colors stays null and the fixed colour below is
                        // used instead.
                        val swatch = palette.dominantSwatch
                        if (swatch != null)
                            // GradientDrawable spaces three colours evenly from top to bottom, so
                            // the swatch colour at the top fades to white by the middle, and the
                            // lower half stays white.
                            colors = intArrayOf(
                                swatch.rgb,
                                Color.parseColor("#FFFFFF"),
                                Color.parseColor("#FFFFFF")
                            )

                        // When colors is still null, the fixed grey-blue takes the swatch's place
                        // at the top and the two white stops stay the same.
                        val gradient = GradientDrawable(
                            GradientDrawable.Orientation.TOP_BOTTOM,
                            (colors ?: intArrayOf(
                                Color.parseColor("#687083"),
                                Color.parseColor("#FFFFFF"),
                                Color.parseColor("#FFFFFF")
                            ))
                        )
                        containerView.findViewById<LinearLayout>(ViewIds.main_gradient).background = gradient
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // The lambda captures this bind's data, so each rebind replaces it with a handler for the
        // new course's id.
        containerView.findViewById<LinearLayout>(ViewIds.ll_course_item).setOnClickListener {
            val navigation = containerView.context as BaseFragment.FragmentNavigation
            val fragment = CoursePageFragment.newInstance(data.id.toString())
            fragment.setToolbar(
                "", arrayOf<View>(MainViewHolder.iconCart!!, MainViewHolder.iconSettings!!)
            )
            navigation.pushFragment(fragment)
        }

    }
}
