/*
 * Counters for an item as Gson reads them; download and rate are Strings defaulting to "0", while
 * view is a nullable Int defaulting to 0.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ItemStats : Serializable {
    @SerializedName("download")
    @Expose
    val download: String = "0"

    @SerializedName("rate")
    @Expose
    val rate: String = "0"

    @SerializedName("view")
    @Expose
    val view: Int? = 0
}
