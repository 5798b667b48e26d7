/*
 * Gson model for a grade. gradeId starts as id's initial 0, and it has a private setter like
 * gradeName, so values arrive through deserialisation.
 */
package app.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GradeItem : Serializable {
    @SerializedName("id")
    @Expose
    private var id: Int? = 0

    @SerializedName("grade_id")
    @Expose
    var gradeId: Int? = id
        private set

    @SerializedName("grade_name")
    @Expose
    var gradeName = ""
        private set
}
