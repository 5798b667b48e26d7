/*
 * Pairs a string id with a title, both defaulting to empty strings.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TitledItem : Serializable
{
    @Expose
    @SerializedName("id")
    var id = ""
    @Expose
    @SerializedName("title")
    var title = ""
}
