/*
 * Wraps an optional GradientModel read by Gson; gradient is null when the key is absent.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import ir.braderio.teentaak.Model.GradientModel
import java.io.Serializable

data class Thumbnail(
    @SerializedName("gradient")
    @Expose
    val gradient: GradientModel? = null
) : Serializable {

}
