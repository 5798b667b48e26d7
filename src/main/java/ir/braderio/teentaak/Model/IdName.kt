/*
 * Holds an id and name pair from JSON; id defaults to "0" rather than empty.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class IdName : Serializable {
    @SerializedName("id")
    @Expose
    var id:String = "0"

    @SerializedName("name")
    @Expose
    var name:String = ""
}
