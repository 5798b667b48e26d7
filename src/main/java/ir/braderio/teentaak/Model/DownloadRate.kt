/*
 * Holds a download count and a rate, both read by Gson as strings that default to "0".
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DownloadRate : Serializable {
    @SerializedName("download")
    @Expose
    var download: String = "0"

    @SerializedName("rate")
    @Expose
    var rate: String = "0"

}
