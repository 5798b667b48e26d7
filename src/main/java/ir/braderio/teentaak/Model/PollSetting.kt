/*
 * Holds a poll's settings from JSON: report and grouping flags, type, messages and a redirect page
 * id. Numeric flags default to 0 and messages to null when their keys are absent. Two counts stay
 * private.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PollSetting:Serializable{

    @Expose
    @SerializedName("show_report")
     var showReport: Int = 0
        private set

    @Expose
    @SerializedName("question_numbers_in_each_participate")
    private var questionNumbers: Int? = null



    @Expose
    @SerializedName("text_after_poll_expire")
     var textAfterPollExpire: String? = null
        private set

    @Expose
    @SerializedName("permitted_times")
    private var permittedTimes: Int? = null

    @Expose
    @SerializedName("has_grouping")
     var hasGrouping: Int = 0
        private set

    /** The poll's type; PollResultFragment locks the choices and shows the report for type 1. */
    @Expose
    @SerializedName("type")
    var type: Int = 0
        private set

    @Expose
    @SerializedName("final_message")
     var finalMessage: String? = null
        private set

    /**
     * Declared val with no setter, so only reflection writes it; an absent key leaves it at 0.
     */
    @Expose
    @SerializedName("redirect_page_id")
    val redirectPageId: Int? = 0



}
