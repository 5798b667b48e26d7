/*
 * Per-user flags for an item, filled by Gson from isBookmarked and isBought.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ItemStatus : Serializable {
    @SerializedName("isBookmarked")
    @Expose
    val bookmarked: Boolean? = false

    /**
     * Copies bookmarked's initial false once at construction; it does not track bookmarked
     * afterwards.
     */
    @SerializedName("isBought")
    @Expose
    val bought: Boolean? = bookmarked
}
