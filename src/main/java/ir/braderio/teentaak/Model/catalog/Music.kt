/*
 * Describes a music product whose constructor parameters add track credits and numeric ids to the
 * fields inherited from BaseProduct. MusicItem is only another name for this same type.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * As a data class, equals, hashCode and copy use only these parameters. Two instances with equal
 * credits but different inherited ids compare equal, and copy() returns inherited fields such as
 * id at their defaults.
 */
data class Music(
    @Expose @SerializedName("type") val type:String? = "",
    @Expose @SerializedName("singer") val singer:String? = "",
    @Expose @SerializedName("composer") val composer:String? = "",
    @Expose @SerializedName("musicians") val musicians:String? = "",
    @Expose @SerializedName("productionYear") val productionYear:String? = "",
    @Expose @SerializedName("playbackTime") val playbackTime:String? = "",
    @Expose @SerializedName("producingCountry") val producingCountry:String? = "",
    @Expose @SerializedName("producingCompany") val producingCompany:String? = "",
    @Expose @SerializedName("language") val language:String? = "",
    @Expose @SerializedName("honors") val honors:String? = "",
    @Expose @SerializedName("contentId") val contentId:Int? = 0,
    @Expose @SerializedName("fileId") val fileId:Int? = 0,
    @Expose @SerializedName("categoryHash") val categoryHash:Int? = 0,
    @Expose @SerializedName("guid") val guid:String? = "",
    @Expose @SerializedName("analysis") val analysis: MutableList<AnalysisItem>? = mutableListOf()
) : BaseProduct()
typealias MusicItem = Music
