/*
 * Holds one decoded home banner: its image and title, a link and page, a tag list, and several
 * target ids kept as strings that default to empty.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class HomeBanner  : Serializable
{
    @Expose
    @SerializedName("banner")
    var banner= ""

    @Expose
    @SerializedName("connect")
    var connect= ""

    @Expose
    @SerializedName("service_id")
    var serviceId= ""

    @Expose
    @SerializedName("product_id")
    var productId= ""

    @Expose
    @SerializedName("category_id")
    var categoryId= ""

    @Expose
    @SerializedName("vitrine")
    var vitrine= ""

    @Expose
    @SerializedName("tags")
    var tags= ArrayList<Tag>()

    @Expose
    @SerializedName("link")
    var link= ""

    @Expose
    @SerializedName("page")
    var page= ""

    @Expose
    @SerializedName("courseId")
    var courseId= ""

    @Expose
    @SerializedName("consultant")
    var consultant= ""

    @Expose
    @SerializedName("title")
    var title= ""

    // This is the only numeric field. It is nullable, so a JSON null replaces the 0 default, while
    // an absent key keeps 0 when Gson uses the no-arg constructor.
    @Expose
    @SerializedName("analysis")
    var analysis: Int? = 0
}
