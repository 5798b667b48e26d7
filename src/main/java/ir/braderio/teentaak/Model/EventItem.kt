/*
 * Holds one event record read from JSON through Gson and can be written with Java serialization.
 * Each constructor field is tied to its JSON key by @SerializedName, and @Expose keeps it in when
 * Gson is set to skip fields without that annotation. The separate `image` property has no
 * @Expose, so such a Gson leaves it out, and the generated equals, hashCode and copy ignore it.
 * Every constructor parameter has a default, so on the JVM Kotlin also makes a no-argument
 * constructor. Gson can then build the object through it, and any key missing from the JSON keeps
 * its default.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The defaults are "", 0, "0" for tileId, a new empty list for banners and null for gradient. An
 * explicit JSON null is written straight into the field by Gson, so a non-null-typed property such
 * as title can still hold null at runtime. Because `sources` is typed Any, Gson fills it by JSON
 * shape: a string becomes String, a number becomes Double (5 becomes 5.0), an array becomes a list
 * and an object becomes a map. Java serialization also needs HomeBanner, GradientModel and the
 * runtime value of sources to be Serializable, or writing the object fails with
 * NotSerializableException. The overridden toString prints each constructor field in declaration
 * order, so a field added to the constructor must be added there by hand.
 */
data class EventItem(


    @Expose
    @SerializedName("event_name")
    var eventName: String = "",

    @Expose
    @SerializedName("id")
    var id: Int = 0,


    @Expose
    @SerializedName("parent")
    val parent: Int = 0,

    @Expose
    @SerializedName("title")
    var title: String = "",

    @Expose
    @SerializedName("is_free")
    val isFree: String = "",

    @Expose
    @SerializedName("category")
    val category: String = "",

    @Expose
    @SerializedName("poll")
    val poll: Int = 0,

    @Expose
    @SerializedName("program")
    var program: String = "",

    @Expose
    @SerializedName("type")
    var type: String = "",

    @Expose
    @SerializedName("source")
    val source: String = "",

    @Expose
    @SerializedName("tileId")
    var tileId: String = "0",

    @Expose
    @SerializedName("sub_category")
    val subCategory: String = "",

    @Expose
    @SerializedName("url")
    val url: String = "",

    @Expose
    @SerializedName("match")
    val match: String = "",

    @Expose
    @SerializedName("page")
    var page: Int = 0,

    @Expose
    @SerializedName("product_type")
    val productType: String = "",

    @Expose
    @SerializedName("product")
    val product: String = "",

    @Expose
    @SerializedName("faq")
    val faq: String = "",

    @Expose
    @SerializedName("match_type")
    val matchType: String = "",

    @Expose
    @SerializedName("pages")
    val pages: String = "",

    @Expose
    @SerializedName("link")
    var link: String = "",

    @Expose
    @SerializedName("text")
    val text: String = "",

    @Expose
    @SerializedName("channel")
    val channel: String = "",

    @Expose
    @SerializedName("button")
    var button: String = "",

    @Expose
    @SerializedName("description")
    var description: String = "",

    @Expose
    @SerializedName("characters")
    var characters: String = "",

    @Expose
    @SerializedName("source_type")
    val sourceType: String = "",

    @Expose
    @SerializedName("keyword")
    val keyword: String = "",

    @Expose
    @SerializedName("dynamic_data")
    var dynamicData: String = "",

    @Expose
    @SerializedName("vitrine_page")
    val vitrinePage: String = "",

    @Expose
    @SerializedName("vitrine")
    val vitrine: String = "" ,

    @Expose
    @SerializedName("itemId")
    var itemId: Int = 0,

    @Expose
    @SerializedName("sub_title")
    val subTitle: String = "" ,

    @Expose
    @SerializedName("display")
    val display: String = "" ,

    @Expose
    @SerializedName("display_each_product")
    val displayEachProduct: String = "" ,

    @Expose
    @SerializedName("list_based_on")
    val listBasedOn: String = "" ,

    @Expose
    @SerializedName("item_type")
    val itemType: String  = "" ,

    @Expose
    @SerializedName("detail_type")
    val detailType: String  = "" ,

    @Expose
    @SerializedName("banners")
    val banners: ArrayList<HomeBanner>  = ArrayList() ,

    @Expose
    @SerializedName("row")
    val row: String  = "" ,


    @Expose
    @SerializedName("sources")
    val sources: Any  = "" ,


    @Expose
    @SerializedName("order")
    val order: String  = "" ,

    @Expose
    @SerializedName("service_id")
    val serviceId: String  = "" ,

    @Expose
    @SerializedName("consultant")
    val consultant: String  = "" ,

    @Expose
    @SerializedName("webinar_id")
    val webinarId: String  = "" ,

    @Expose
    @SerializedName("key")
    val key: String  = "" ,

    @Expose
    @SerializedName("consultantType")
    val consultantType: String  = "" ,

    @Expose
    @SerializedName("topic_type")
    val topicType: String  = "" ,

    @Expose
    @SerializedName("news")
    val news: String  = "" ,

    @Expose
    @SerializedName("service_provider")
    val serviceProvider: String  = "" ,

    @Expose
    @SerializedName("qr_code")
    val qrCode: String  = "" ,


    @Expose
    @SerializedName("gradient")
    val gradient: GradientModel? = null ,

    @Expose
    @SerializedName("background")
    var background: String  = ""


) : Serializable{

    /** The picture MainActivityBase gives its default toolbar item (not part of the server's event). */
    var image: String = ""

    // Uses the "EventHandler" label and the JSON-style field names
    override fun toString(): String =
        "EventHandler(event_name=$eventName, id=$id, parent=$parent, title=$title, is_free=$isFree" +
            ", category=$category, poll=$poll, program=$program, type=$type, source=$source, tileId=" +
            "$tileId, sub_category=$subCategory, url=$url, match=$match, page=$page, product_type=$productType" +
            ", product=$product, faq=$faq, match_type=$matchType, pages=$pages, link=$link, text=$text" +
            ", channel=$channel, button=$button, description=$description, characters=$characters, source_type=$sourceType" +
            ", keyword=$keyword, dynamic_data=$dynamicData, vitrine_page=$vitrinePage, vitrine=$vitrine, itemId=$itemId" +
            ", sub_title=$subTitle, display=$display, display_each_product=$displayEachProduct, list_based_on=$listBasedOn" +
            ", item_type=$itemType, detail_type=$detailType, banners=$banners, row=$row, sources=$sources" +
            ", order=$order, service_id=$serviceId, consultant=$consultant, webinar_id=$webinarId, key=$key" +
            ", consultantType=$consultantType, topic_type=$topicType, news=$news, service_provider=$serviceProvider" +
            ", qr_code=$qrCode, gradient=$gradient, background=$background)"

}
