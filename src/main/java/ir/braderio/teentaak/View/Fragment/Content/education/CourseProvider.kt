/*
 * Supplies a Course on request, or null when there is none.
 */
package ir.braderio.teentaak.View.Fragment.Content.education

import ir.braderio.teentaak.Model.Course

interface CourseProvider {
    fun getCourse(): Course?
}
