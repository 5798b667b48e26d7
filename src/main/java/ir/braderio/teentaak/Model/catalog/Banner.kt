/*
 * Gson mapping of a banner entry: an id, the banner value, and the type and id of the source it
 * points to; absent keys stay empty strings.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Banner : Serializable {
    @SerializedName("bannerId")
    @Expose
    val bannerId: String = ""

    @SerializedName("banner")
    @Expose
    val banner: String = ""

    @SerializedName("source_type")
    @Expose
    val sourceType: String = ""

    @SerializedName("source_id")
    @Expose
    val sourceId: String = ""
}
