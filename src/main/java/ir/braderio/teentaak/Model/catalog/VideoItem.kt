/*
 * Extends BaseProduct with a video's credits, production details and placement fields such as
 * parentId and categoryId. Unlike Music, it is a plain class with non-null strings, so equality is
 * by identity rather than by field values. Keys absent from the JSON read as empty strings.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VideoItem : BaseProduct() {

    @Expose@SerializedName("director")
    val director:String=""

    @Expose@SerializedName("actors")
    val actors:String=""

    @Expose@SerializedName("composers")
    val composers:String=""

    @Expose@SerializedName("writer")
    val writer:String=""

    @Expose@SerializedName("productionYear")
    val productionYear:String=""

    @Expose@SerializedName("playbackTime")
    val playbackTime:String=""

    @Expose@SerializedName("quality")
    val quality:String=""

    @Expose@SerializedName("producingCountry")
    val producingCountry:String=""

    @Expose@SerializedName("producingCompany")
    val producingCompany:String=""

    @Expose@SerializedName("language")
    val language:String=""

    @Expose@SerializedName("honors")
    val honors:String=""

    @Expose@SerializedName("name")
    val name:String=""

    @Expose@SerializedName("parentId")
    val parentId:String=""

    @Expose@SerializedName("categoryId")
    val categoryId:String=""

    /**
     * Nullable and mapped from "isMemberOfSubCategory", so an explicit JSON null leaves it null
     * rather than false.
     */
    @Expose@SerializedName("isMemberOfSubCategory")
    val memberOfSubCategory:Boolean?=false

    @Expose@SerializedName("guid")
    val guid:String=""

    @Expose@SerializedName("fileServiceProvider")
    val fileServiceProvider:String=""

    /**
     * Uses the same AnalysisItem type as Music.analysis, but is non-null here.
     */
    @Expose@SerializedName("analysis")
    val analysis:MutableList<AnalysisItem> = mutableListOf()



}
