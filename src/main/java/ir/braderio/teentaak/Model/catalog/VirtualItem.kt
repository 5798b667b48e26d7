/*
 * Full detail record for a virtual catalog item as Gson reads it: descriptive text, prices and
 * ids, media links, program and tag lists, comments, screenshots, usage stats and a wallet. Nested
 * objects and lists start as fresh empty instances, so reading logs.view or wallet.balance on a
 * parsed item whose keys were absent yields defaults instead of a null dereference.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class VirtualItem : Serializable {
    /**
     * id is the only var here, so it alone can be reassigned after parsing.
     */
    @SerializedName("id")
    @Expose
    var id: String = ""

    @SerializedName("title")
    @Expose
    val title: String = ""

    @SerializedName("category")
    @Expose
    val category: String = ""

    @SerializedName("type")
    @Expose
    val type: String = ""

    @SerializedName("singer")
    @Expose
    val singer: String = ""

    @SerializedName("composer")
    @Expose
    val composer: String = ""

    @SerializedName("musicians")
    @Expose
    val musicians: String = ""

    @SerializedName("productionYear")
    @Expose
    val productionYear: String = ""

    @SerializedName("playbackTime")
    @Expose
    val playbackTime: String = ""

    @SerializedName("volume")
    @Expose
    val volume: String = ""

    @SerializedName("price")
    @Expose
    val price: Int? = 0

    /**
     * The Int? properties priceCredit, contentId, fileId and categoryHash each copy the previous
     * property's value at construction, in declaration order, so all start at price's 0. Gson then
     * sets each from its own key, so JSON with price 300 and contentId 7 yields priceCredit 0,
     * contentId 7, fileId 0 and categoryHash 0.
     */
    @SerializedName("price_credit")
    @Expose
    val priceCredit: Int? = price

    @SerializedName("format")
    @Expose
    val format: String = ""

    @SerializedName("quality")
    @Expose
    val quality: String = ""

    @SerializedName("ages")
    @Expose
    val ages: String = ""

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

    @SerializedName("contentId")
    @Expose
    val contentId: Int? = priceCredit

    @SerializedName("fileId")
    @Expose
    val fileId: Int? = contentId

    @SerializedName("categoryHash")
    @Expose
    val categoryHash: Int? = fileId

    @SerializedName("banner")
    @Expose
    val banner: String = ""

    @SerializedName("link")
    @Expose
    val link: String = ""

    @SerializedName("thumbnail")
    @Expose
    val thumbnail: String = ""

    @SerializedName("programs")
    @Expose
    val programs: ArrayList<String> = ArrayList()

    @SerializedName("comments")
    @Expose
    val comments: ArrayList<Comment> = ArrayList()

    @SerializedName("screenShots")
    @Expose
    val screenShots: ArrayList<ScreenShot> = ArrayList()

    @SerializedName("logs")
    @Expose
    val logs: ItemStats = ItemStats()

    @SerializedName("guid")
    @Expose
    val guid: String = ""

    @SerializedName("wallet")
    @Expose
    val wallet: Wallet = Wallet()

    @SerializedName("fileServiceProvider")
    @Expose
    val fileServiceProvider: String = ""



    @SerializedName("tags")
    @Expose
    val tags: ArrayList<String> = ArrayList()
}
