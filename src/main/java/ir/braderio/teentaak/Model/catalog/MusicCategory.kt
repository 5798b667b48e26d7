/*
 * Groups Music items under a catalog showcase, taking id, name, thumbnail and vitrin from
 * Showcase. The display field defaults to the string "0".
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MusicCategory(@Expose @SerializedName("display") val display:String?="0",
                         @Expose @SerializedName("catId") val catId:String?="",
                         @Expose @SerializedName("items") val items: ArrayList<Music>? =ArrayList()): Showcase()
