/*
 * Has the same file and type fields as MediaFile, plus a server field. server defaults to the
 * string 1, while file and type start empty.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ServerFile : Serializable {
    @SerializedName("file")
    @Expose
    var file = ""

    @SerializedName("server")
    @Expose
    var server: String = "1"

    @SerializedName("type")
    @Expose
    var type = ""
}
