/*
 * Holds a quiz and its questions as read by Gson; id is an Int that defaults to 0, while
 * categoryId is a string.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Quiz : Serializable {
    @SerializedName("id")
    @Expose
    var id: Int = 0

    @SerializedName("title")
    @Expose
    var title: String = ""

    @SerializedName("description")
    @Expose
    var description: String = ""

    @SerializedName("category_id")
    @Expose
    var categoryId: String = ""

    /**
     * Typed as a read-only List, so holders cannot add questions through this field.
     */
    @SerializedName("questions")
    @Expose
    var questions: List<Question> = arrayListOf()
}
