/*
 * Pairs steps, kept as a String, with points, a nullable Int that starts at 0.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class StepPoints : Serializable {
    @SerializedName("steps")
    @Expose
    var steps: String = ""

    @SerializedName("points")
    @Expose
    var points: Int? = 0
}
