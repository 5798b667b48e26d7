/*
 * Pairs a nullable Int id, default 0, with a name string that defaults to empty.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class NamedItem : Serializable {
    @Expose
    @SerializedName("id")
    var id: Int ? = 0
    @Expose
    @SerializedName("name")
    var name=""
}
