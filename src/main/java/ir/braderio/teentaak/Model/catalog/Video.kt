/*
 * Video product fields on top of BaseProduct, filled by Gson: credits, production details, parent
 * and category ids, analysis items and a guid. Text fields default to empty strings, so a missing
 * key leaves an empty string.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Video : BaseProduct() {
    @SerializedName("director")
    @Expose
    val director: String = ""

    @SerializedName("actors")
    @Expose
    val actors: String = ""

    @SerializedName("composers")
    @Expose
    val composers: String = ""

    @SerializedName("writer")
    @Expose
    val writer: String = ""

    @SerializedName("productionYear")
    @Expose
    val productionYear: String = ""

    @SerializedName("playbackTime")
    @Expose
    val playbackTime: String = ""

    @SerializedName("quality")
    @Expose
    val quality: String = ""

    @SerializedName("producingCountry")
    @Expose
    val producingCountry: String = ""

    @SerializedName("producingCompany")
    @Expose
    val producingCompany: String = ""

    @SerializedName("language")
    @Expose
    val language: String = ""

    @SerializedName("honors")
    @Expose
    val honors: String = ""


    @SerializedName("parentId")
    @Expose
    val parentId: String = ""

    @SerializedName("categoryId")
    @Expose
    val categoryId: String = ""

    /**
     * Maps the JSON key isMemberOfSubCategory, dropping the is prefix; the value is a nullable
     * Boolean that starts false.
     */
    @SerializedName("isMemberOfSubCategory")
    @Expose
    val memberOfSubCategory: Boolean? = false

    @SerializedName("name")
    @Expose
    val name: String = ""

    @SerializedName("analysis")
    @Expose
    val analysis: List<AnalysisItem> = ArrayList()

    @SerializedName("guid")
    @Expose
    val guid: String = ""
}
