/*
 * Pairs a question id with the chosen answer ids and compares by value over both fields.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.SerializedName

class PollAnswer(
     @SerializedName("question_id")
     var questionId: String? = null,
     @SerializedName("answer_id")
     var answerIds: List<String>? = null
)
{
    override fun equals(other: Any?): Boolean {
        if(this === other) return true

        if(other !is PollAnswer) return false

        if (questionId != other.questionId) return false
        // List equality is element by element and order-sensitive, so [1,2] and [2,1] are not
        // equal.
        if (answerIds != other.answerIds) return false

        return true

    }
    override fun hashCode(): Int {
        // Null fields hash as 0, matching equals; when both are null the result is 0. Both fields
        // are var, so changing one while the object sits in a hash-based collection leaves it
        // filed under its old hash.
        var result = questionId?.hashCode() ?: 0
        result = 31 * result + (answerIds?.hashCode() ?: 0)
        return result
    }
    override fun toString(): String {
        return "PollAnswerResultModel(questionId=$questionId, answerId=$answerIds)"
    }

}
