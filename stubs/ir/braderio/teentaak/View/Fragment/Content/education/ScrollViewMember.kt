// Stand-in for an obscured member of AndroidX's NestedScrollView that CoursePlayerFragment calls as
// `nestedScrollView.N(0, 0)` when a lesson starts playing; the served androidx.core has no such
// member. It scrolls the view smoothly to the given position through the served API.
package ir.braderio.teentaak.View.Fragment.Content.education

import androidx.core.widget.NestedScrollView

internal fun NestedScrollView.N(x: Int, y: Int) {
    smoothScrollTo(x, y)
}
