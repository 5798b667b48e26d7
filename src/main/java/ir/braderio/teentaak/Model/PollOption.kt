/*
 * Holds one answer choice of a poll question, with its title and per-option report, from JSON.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PollOption:Serializable{

    @Expose
    @SerializedName("answer_id")
     var answerId: Int = 0
        private set

    var isSelected: Boolean = false

    @Expose
    @SerializedName("ans_title")
     var ansTitle: String = ""
        private set

    @Expose
    @SerializedName("report")
     var report: ParticipantsInfo = ParticipantsInfo()
        private set

    var text: String? = null


}
