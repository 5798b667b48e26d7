/*
 * Holds a nullable progress value that defaults to 0 and a private total course time string with
 * no accessor.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CourseProgress : Serializable {

    @Expose
    @SerializedName("progressValue")
    var progressValue: Int? = 0

    @Expose
    @SerializedName("totalCourseTime")
    private var totalCourseTime: String? = null
}
