/*
 * Describes a file as Gson reads it, mapping prefixed JSON keys such as file_link and file_size
 * onto shorter property names; size stays a String that callers parse if they need a number.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class FileInfo : Serializable {
    @SerializedName("file_link")
    @Expose
    val link: String = ""

    @SerializedName("file_id")
    @Expose
    val id: String = ""

    @SerializedName("file_server")
    @Expose
    val server: String = ""

    @SerializedName("file_size")
    @Expose
    val size: String = ""

    @SerializedName("file_namespace")
    @Expose
    val namespace: String = ""
}
