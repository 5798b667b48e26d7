/*
 * Groups Product lists by content kind, one per JSON key; game, book and video are var so they can
 * be replaced after parsing, while music is a read-only List.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ProductGroup : Serializable {
    @SerializedName("game")
    @Expose
    var game: ArrayList<Product> = ArrayList()

    @SerializedName("book")
    @Expose
    var book: ArrayList<Product> = ArrayList()

    @SerializedName("video")
    @Expose
    var video: ArrayList<Product> = ArrayList()

    @SerializedName("music")
    @Expose
    val music: List<Product> = ArrayList()
}
