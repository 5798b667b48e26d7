/*
 * Pairs a nullable Int id with a private name that has no accessor.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Tag  : Serializable
{
    @Expose
    @SerializedName("id")
    var id: Int?= 0

    @Expose
    @SerializedName("name")
    private var name= ""
}
