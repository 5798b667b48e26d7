/*
 * Wraps an optional Thumbnail under the JSON key "thumbnail" for BaseProduct.settings.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SettingsThumbnail(
    @Expose @SerializedName("thumbnail") val thumbnail : Thumbnail? = null
) : Serializable
