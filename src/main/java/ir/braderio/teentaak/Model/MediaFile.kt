/*
 * Pairs a file string with a type string, both taken from JSON and empty by default.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class MediaFile : Serializable {
    @SerializedName("file")
    @Expose
    var file = ""

    @SerializedName("type")
    @Expose
    var type = ""
}
