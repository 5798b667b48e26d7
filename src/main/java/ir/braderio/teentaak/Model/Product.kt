/*
 * Describes one product as Gson reads it. Every scalar field is a string that defaults to empty,
 * and its gallery is a list of ServiceAttachment items.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Product : Serializable {
    @SerializedName("id")
    @Expose
    var id:String = ""

    @SerializedName("title")
    @Expose
    var title: String = ""

    @SerializedName("category_name")
    @Expose
    var categoryName:String = ""

    /**
     * A string, so an absent rate is empty rather than zero.
     */
    @SerializedName("rate")
    @Expose
    var rate:String = ""

    @SerializedName("icon")
    @Expose
    var icon: String = ""

    @SerializedName("description")
    @Expose
    var description: String = ""

    @SerializedName("gallery")
    @Expose
    var gallery:ArrayList<ServiceAttachment> = arrayListOf()
}
