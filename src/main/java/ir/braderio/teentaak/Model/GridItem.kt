/*
 * Describes one tile of a grid layout: its span and size in cells, its flags, background, event,
 * title and faq text.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GridItem(itemId: Int, position: Int) : Serializable {

    @SerializedName("columnspan")
    @Expose
    var columnSpan = 0

    @SerializedName("rowspan")
    @Expose
    var rowSpan = 0

    @SerializedName("columns")
    @Expose
    var columns = 0

    @SerializedName("rows")
    @Expose
    var rows = 0

    /**
     * clickable, needProfile and isFree are flags stored as Int rather than Boolean, and each
     * reads 0 unless JSON sets it.
     */
    @SerializedName("clickable")
    @Expose
    var clickable = 0

    @SerializedName("need_profile")
    @Expose
    var needProfile = 0

    @SerializedName("is_free")
    @Expose
    var isFree = 0

    @SerializedName("background")
    @Expose
    var background: String = ""

    @SerializedName("event")
    @Expose
    var event = ""

    @SerializedName("title")
    @Expose
    var title = ""

    @SerializedName("faq")
    @Expose
    var faq = ""

    @SerializedName("itemId")
    @Expose
    var itemId: Int

    @SerializedName("position")
    @Expose
    var position: Int

    /**
     * itemId and position are set only from the constructor arguments, and they also carry JSON
     * keys for Gson.
     */
    init {
        this.itemId = itemId
        this.position = position
    }
}
