/*
 * Describes one reservation slot, with its id, status, called flag, time range and dates as Gson
 * reads them.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReservationSlot : Serializable {
    @SerializedName("id")
    @Expose
    var id:String ="0"

    @SerializedName("status")
    @Expose
    var status:String =""

    /**
     * A string here, unlike the Boolean isCalled in CalledFlag, so the two cannot be compared
     * directly.
     */
    @SerializedName("is_called")
    @Expose
    var isCalled:String =""

    @SerializedName("from_time")
    @Expose
    var fromTime: String = ""

    @SerializedName("to_time")
    @Expose
    var toTime: String = ""

    @SerializedName("reserve_date_jalali")
    @Expose
    var reserveDateJalali: String = ""

    @SerializedName("reserve_date")
    @Expose
    var reserveDate: String = ""

    /**
     * The only nullable field; it is false unless the JSON sets isToday.
     */
    @SerializedName("isToday")
    @Expose
    var isToday: Boolean? = false
}
