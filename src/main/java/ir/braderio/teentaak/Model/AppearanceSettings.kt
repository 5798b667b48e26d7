package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/** The home page's background: an image, or else a gradient. */
class AppearanceSettings {
    @Expose
    @SerializedName("image_url")
    var imageUrl: String? = null

    @Expose
    @SerializedName("gradient")
    var gradient: GradientModel? = null
}
