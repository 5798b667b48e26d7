/*
 * Binds one screenshot's numeric id and link string, as listed in BaseProduct.screenShots.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ScreenShot : Serializable{
    @Expose
    @SerializedName("id")
    val id: Int? = 0

    @Expose
    @SerializedName("link")
    val link: String = ""


}
