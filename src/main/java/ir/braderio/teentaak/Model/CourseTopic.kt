package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One topic of a course as the topic holders bind it: a title, a description and its lessons,
 * each lesson carrying its own files.
 */
class CourseTopic : Serializable {

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("description")
    var description: String? = null

    @Expose
    @SerializedName("lessons")
    var lessons: ArrayList<CourseTopicDetail>? = null
}
