/*
 * Holds a single participant count read from the JSON key participants_number, defaulting to 0.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ParticipantsInfo : Serializable {
    @SerializedName("participants_number")
    @Expose
    var participantsNumber = 0
}
