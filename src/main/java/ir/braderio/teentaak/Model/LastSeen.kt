/*
 * Wraps one nullable Int read from the JSON key lastSeen, starting at 0.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class LastSeen  : Serializable {
    @SerializedName("lastSeen")
    @Expose
    var lastSeen: Int? = 0
}
