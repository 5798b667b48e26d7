/*
 * Holds a showcase's id, name and thumbnail. MusicCategory extends it to add its items.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class Showcase : Serializable{
    @Expose
    @SerializedName("id")
    val id: String = ""

    @Expose
    @SerializedName("name")
    val name: String = ""

    @Expose
    @SerializedName("thumbnail")
    val thumbnail: String = ""

    /**
     * Mutable, and bound to the key spelled "vitrin".
     */
    @Expose
    @SerializedName("vitrin")
    var vitrin: String = ""
}
