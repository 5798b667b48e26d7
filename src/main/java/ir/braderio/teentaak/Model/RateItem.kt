/*
 * Wraps a single rate string read by Gson, which is empty when the key is absent.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class RateItem : Serializable {
    @SerializedName("rate")
    @Expose
    var rate:String = ""
}
