/*
 * Holds an attachment's file, title, desc, date and link as strings read by Gson, each empty when
 * its key is absent.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Attachment : Serializable {
    @SerializedName("file")
    @Expose
    var file: String = ""

    @SerializedName("title")
    @Expose
    var title: String = ""

    /**
     * Defaults to "0" rather than empty, so it reads as zero, not blank, when the key is missing.
     */
    @SerializedName("value")
    @Expose
    var value: String = "0"

    @SerializedName("desc")
    @Expose
    var desc: String = ""

    @SerializedName("date")
    @Expose
    var date: String = ""

    @SerializedName("link")
    @Expose
    var link: String = ""
}
