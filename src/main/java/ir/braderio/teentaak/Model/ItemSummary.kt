/*
 * Gson and Serializable minimal reference to an item: id, title and picture, each defaulting to an
 * empty string.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ItemSummary : Serializable {
    @Expose
    @SerializedName("id")
    var id: String = ""

    @Expose
    @SerializedName("title")
    var title: String = ""

    @Expose
    @SerializedName("pic")
    var pic: String = ""

}
