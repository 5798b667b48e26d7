/*
 * Describes one bookable time window, with its start and end kept as the raw strings from JSON.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ConsultationSlot : Serializable {
    @SerializedName("id")
    @Expose
    var id = "0"

    /**
     * Nullable, so a JSON null yields null rather than false; test it with == true.
     */
    @SerializedName("reservable")
    @Expose
    var reservable: Boolean? = false

    @SerializedName("consultation_time_from")
    @Expose
    var consultationTimeFrom = ""

    @SerializedName("consultation_time_to")
        @Expose
    var consultationTimeTo = ""
}
