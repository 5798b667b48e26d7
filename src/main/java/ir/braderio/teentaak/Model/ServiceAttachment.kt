/*
 * Gson and Serializable gallery entry of a MarketService holding id, file, server and type
 * strings, all empty by default.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ServiceAttachment : Serializable {
    @Expose
    @SerializedName("id")
    var id: String = ""

    @Expose
    @SerializedName("file")
    var file: String = ""

    @Expose
    @SerializedName("server")
    var server: String = ""

    @Expose
    @SerializedName("type")
    var type: String = ""

}
