/*
 * Pairs a Course with the user's CourseProgress from one response; both default to fresh objects,
 * so neither is null after construction.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CourseHistory :Serializable{
    @SerializedName("course")
    @Expose
    var course: Course = Course()

    @SerializedName("userHistory")
    @Expose
    var userHistory: CourseProgress = CourseProgress()
}
