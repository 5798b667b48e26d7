/*
 * Wraps a complaint listing: totalCount as sent by the server, and the entries under the JSON key
 * list, which stays null when that key is absent.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Complains(

    @SerializedName("totalCount")
    @Expose
    var totalCount: Int = 0,

    @SerializedName("list")
    @Expose
    var complainInfo: ArrayList<ComplainInfo>? = null
): Serializable {
}
