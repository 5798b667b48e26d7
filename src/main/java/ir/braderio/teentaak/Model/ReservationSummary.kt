/*
 * Gson and Serializable pair of a consultation and the user's reservation slot, both starting as
 * empty instances rather than null.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ReservationSummary : Serializable {
    @Expose
    @SerializedName("consultation")
    var consultation: ConsultantService = ConsultantService()

    @Expose
    @SerializedName("userReserve")
    var userReserve: ReservationSlot = ReservationSlot()

}
