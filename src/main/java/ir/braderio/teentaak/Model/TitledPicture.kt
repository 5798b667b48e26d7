/*
 * Holds a title, picture and id read by Gson; title and pic stay null when absent, while id starts
 * at 0.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TitledPicture :Serializable {
    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("pic")
    @Expose
    var pic: String? = null

    @SerializedName("id")
    @Expose
    var id: Int? = 0
}
