/*
 * Gson and Serializable titled value with a description and a file reference; FormSection holds
 * these as its items.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Detail : Serializable {
    @Expose
    @SerializedName("desc")
    var description: String = ""

    @Expose
    @SerializedName("file")
    var file: String = ""

    @Expose
    @SerializedName("title")
    var title: String = ""
    @Expose
    @SerializedName("value")
    var value: String = ""

}
