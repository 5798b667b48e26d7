/*
 * Showcase section of games: display flag, category id and game list, plus a FileInfo under the
 * link key that starts as an empty FileInfo rather than null.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GameCategory : Showcase() {
    @SerializedName("display")
    @Expose
    val display: Int? = 0

    @SerializedName("catId")
    @Expose
    val catId: String = ""

    @SerializedName("items")
    @Expose
    val items: ArrayList<GameItem> = ArrayList()

    @SerializedName("link")
    @Expose
    val link: FileInfo = FileInfo()
}
