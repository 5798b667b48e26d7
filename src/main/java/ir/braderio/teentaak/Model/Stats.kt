/*
 * Gson and Serializable rate and view figures kept as strings, defaulting to "0" when absent.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Stats : Serializable {
    @Expose
    @SerializedName("rate")
    var rate: String = "0"

    @Expose
    @SerializedName("view")
    var view: String = "0"
}
