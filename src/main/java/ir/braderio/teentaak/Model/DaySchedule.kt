/*
 * Groups the ConsultationSlot entries of one day under the JSON key data, next to the day and its
 * name; data starts as an empty list.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DaySchedule : Serializable {
    @SerializedName("day")
    @Expose
    var day: String? = null

    @SerializedName("day_name")
    @Expose
    var dayName: String? = null

    @SerializedName("data")
    @Expose
    var data = ArrayList<ConsultationSlot>()
}
