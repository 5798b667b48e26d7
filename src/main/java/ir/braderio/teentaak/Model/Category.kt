/*
 * Category that Gson reads from the JSON keys named in SerializedName. Keys missing from the JSON
 * keep the defaults set by the no-argument constructor. Because it is Serializable, RateItem,
 * TitledId and Section must be Serializable too, or Java serialization fails.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Category : Serializable {


    @SerializedName("id")
    @Expose
    val id: Int? = 0
    @SerializedName("title")
    @Expose
    val title: String = ""
    @SerializedName("category")
    @Expose
    val category: String = ""
    @SerializedName("icon")
    @Expose
    val icon: String = ""
    @SerializedName("logs")
    @Expose
    val logs: RateItem =
        RateItem()
    @SerializedName("tags")
    @Expose
    val tags: ArrayList<TitledId> =
        arrayListOf()
    @SerializedName("view")
    @Expose
    val view: ArrayList<Section> =
        arrayListOf()


}
