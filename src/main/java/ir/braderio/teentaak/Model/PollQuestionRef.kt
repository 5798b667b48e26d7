/*
 * Wraps one private question id read from "question_id", defaulting to the string "0".
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PollQuestionRef:Serializable{
    @Expose
    @SerializedName("question_id")
    private var questionId:String = "0"

}
