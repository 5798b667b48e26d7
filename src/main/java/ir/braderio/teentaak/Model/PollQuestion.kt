/*
 * Describes a poll question from JSON. Nested sub-questions of the same type come under
 * "questions", and answer choices come under "ques_ans". Two key sets coexist: nullable id and
 * title, and non-null question_id and ques_title, which default to 0 and empty. Each field stays
 * at its default when the JSON uses the other set.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PollQuestion:Serializable {

    /**
     * This is recursive: each sub-question may hold its own sub-questions. It is null when the key
     * is absent, unlike options, which defaults to an empty list.
     */
    @Expose
    @SerializedName("questions")
     var subQuestions: List<PollQuestion>? = null
        private set

    @Expose
    @SerializedName("id")
     var id: Int? = null
        private set

    @Expose
    @SerializedName("title")
     var title: String? = null
        private set


    @Expose
    @SerializedName("question_id")
     var questionId: Int = 0
        private set

    @Expose
    @SerializedName("ques_title")
     var quesTitle: String = ""
        private set

    @Expose
    @SerializedName("ques_type")
     var quesType: Int = 0
        private set

    @Expose
    @SerializedName("description")
     var description: String = ""
        private set

    /**
     * Stored as an Int, not a Boolean; an absent key means 0.
     */
    @Expose
    @SerializedName("is_required")
     var isRequired: Int = 0
        private set

    @Expose
    @SerializedName("max_value")
     var maxValue: Int = 0
        private set

    @Expose
    @SerializedName("min_value")
     var minValue: Int = 0
        private set

    @Expose
    @SerializedName("min_label")
     var minLabel: String = ""
        private set

    @Expose
    @SerializedName("max_label")
     var maxLabel: String = ""
        private set

    @Expose
    @SerializedName("ques_ans")
     var options: ArrayList<PollOption> = ArrayList()
        private set

    @Expose
    @SerializedName("report")
    private var report: ParticipantsInfo = ParticipantsInfo()


}
