/*
 * Gson and Serializable display item with text fields, an image, a date and an optional link.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CounselorSectionItem() : Serializable {
    /**
     * header, title, value and link are nullable; pic, description and date are not, though Gson
     * sets fields by reflection and can still write an explicit JSON null into them.
     */
    @Expose
    @SerializedName("header")
    var header: String? = ""

    @Expose
    @SerializedName("title")
    var title: String? = ""

    @Expose
    @SerializedName("value")
    var value: String? = ""

    @Expose
    @SerializedName("pic")
    var pic: String = ""

    @Expose
    @SerializedName("description")
    var description: String = ""

    @Expose
    @SerializedName("date")
    var date: String = ""

    @Expose
    @SerializedName("link")
    var link: String? = ""
}
