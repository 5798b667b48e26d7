/*
 * Wraps a single name string read by Gson, which is empty when absent.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class NameItem : Serializable {
    @SerializedName("name")
    @Expose
    var name:String = ""
}
