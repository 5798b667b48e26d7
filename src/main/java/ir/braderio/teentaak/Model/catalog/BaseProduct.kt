/*
 * Holds the catalog fields that Gson fills from one product JSON object, each property bound to
 * its key by @SerializedName, and is the base of Music and VideoItem, so their JSON carries these
 * keys as well. Gson builds it through the no-argument constructor, so any key absent from the
 * JSON keeps its default below, such as an empty string or an empty list.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import ir.braderio.teentaak.Model.UserSummary

import java.io.Serializable

open class BaseProduct : Serializable{
    /**
     * Null by default, and SettingsThumbnail.thumbnail is nullable too, so reading a thumbnail
     * needs two safe calls.
     */
    @Expose
    @SerializedName("settings")
    val settings: SettingsThumbnail?=null

    @Expose
    @SerializedName("price")
    val price:Int=0

    /**
     * A var, unlike the other fields here, so callers may reassign it after parsing.
     */
    @Expose
    @SerializedName("id")
    var id: String = ""

    @Expose
    @SerializedName("title")
    val title: String = ""

    @Expose
    @SerializedName("category")
    val category: String = ""

    @Expose
    @SerializedName("vitrine")
    val vitrine: String = ""

    @Expose
    @SerializedName("format")
    val format: String = ""

    @Expose
    @SerializedName("ages")
    val ages: String = ""

    @Expose
    @SerializedName("volume")
    val volume: String = ""

    @Expose
    @SerializedName("version")
    val version: String = ""

    @Expose
    @SerializedName("namespace")
    val namespace: String = ""

    @Expose
    @SerializedName("description")
    val description: String = ""

    @Expose
    @SerializedName("summary")
    val summary: String = ""

    @Expose
    @SerializedName("banner")
    val banner: String = ""

    @Expose
    @SerializedName("thumbnail")
    val thumbnail: String = ""

    @Expose
    @SerializedName("programs")
    val programs: ArrayList<String> = ArrayList()

    @Expose
    @SerializedName("comments")
    val comments: ArrayList<Comment> = ArrayList()

    @Expose
    @SerializedName("screenShots")
    val screenShots: ArrayList<ScreenShot> = ArrayList()

    @Expose
    @SerializedName("logs")
    val logs: ItemStats = ItemStats()

    /**
     * The property name differs from its JSON key "top_score", so renaming the Kotlin property
     * leaves the mapping intact.
     */
    @Expose
    @SerializedName("top_score")
    val topScores: ArrayList<UserSummary> = ArrayList()

    @Expose
    @SerializedName("wallet")
    val wallet: Wallet = Wallet()

    @Expose
    @SerializedName("tags")
    val tags: ArrayList<String> = ArrayList()

    @Expose
    @SerializedName("userLog")
    val userLog: ItemStatus = ItemStatus()

    /**
     * Nullable, unlike price. For example, an explicit JSON null leaves the primitive price at 0
     * but sets this field to null.
     */
    @Expose
    @SerializedName("price_credit")
    val priceCredit:Int?=0

    @Expose
    @SerializedName("link")
    val link: FileInfo = FileInfo()
}
