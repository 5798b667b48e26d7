/*
 * Book-specific fields layered on BaseProduct, filled by Gson from the JSON key named in each
 * SerializedName, with analysis items attached as a list.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Book : BaseProduct() {
    @SerializedName("author")
    @Expose
    val author: String = ""

    @SerializedName("translator")
    @Expose
    val translator: String = ""

    @SerializedName("editor")
    @Expose
    val editor: String = ""

    @SerializedName("subject")
    @Expose
    val subject: String = ""

    @SerializedName("publisher")
    @Expose
    val publisher: String = ""

    @SerializedName("type")
    @Expose
    val type: Int? = 0

    @SerializedName("published")
    @Expose
    val published: String = ""

    /**
     * The initializer copies type's default once at construction, so pageNumber starts at 0; Gson
     * then sets each field from its own key, so a payload without pageNumber keeps 0 even when
     * type is 5.
     */
    @SerializedName("pageNumber")
    @Expose
    val pageNumber: Int? = type

    @SerializedName("language")
    @Expose
    val language: String = ""

    @SerializedName("analysis")
    @Expose
    val analysis: List<AnalysisItem> = ArrayList()
}
