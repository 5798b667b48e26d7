/*
 * Gson and Serializable model of a center with location, bookmark state, nested stats, facility
 * flags, comments and images; every property has a default, so keys missing from the JSON keep it.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import ir.braderio.teentaak.Model.catalog.ItemStats
import java.io.Serializable

class Center() : Serializable {
    @Expose
    @SerializedName("id")
    var id: String = ""
    @Expose
    @SerializedName("name")
    var name: String = ""
    /**
     * Capacity arrives as text, not a number, so it must be parsed before any arithmetic.
     */
    @Expose
    @SerializedName("capacity")
    var capacity: String = ""
    /**
     * Nullable, so absent coordinates stay 0.0 while an explicit JSON null leaves null.
     */
    @Expose
    @SerializedName("latitude")
    var latitude: Double? = 0.0

    @Expose
    @SerializedName("longitude")
    var longitude: Double? = 0.0

    @Expose
    @SerializedName("isBookmarked")
    var bookmarked: Boolean? = false

    @Expose
    @SerializedName("address")
    var address: String? = ""

    @Expose
    @SerializedName("description")
    var description: String? = ""

    @Expose
    @SerializedName("thumbnail")
    var thumbnail: String? = ""

    @Expose
    @SerializedName("logs")
    var logs: ItemStats = ItemStats()

    @Expose
    @SerializedName("services")
    var services: FacilityFlags = FacilityFlags()

    @Expose
    @SerializedName("comments")
    var comments: ArrayList<MokebComment> = ArrayList()

    @Expose
    @SerializedName("cover")
    var cover: String = ""

}
