/*
 * Showcase section of videos; unlike GameCategory and BookCategory, its display is a String
 * defaulting to "0" rather than an Int.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VideoCategory : Showcase() {
    @SerializedName("display")
    @Expose
    val display: String = "0"

    @SerializedName("catId")
    @Expose
    val catId: String = ""

    @SerializedName("items")
    @Expose
    val items: ArrayList<Video> = ArrayList()

}
