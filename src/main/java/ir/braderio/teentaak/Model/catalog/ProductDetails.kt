/*
 * Models a detailed product response that keeps each kind of bundled product in its own list, one
 * list per JSON key such as product_game or product_music. It does not extend BaseProduct, so
 * shared fields such as title, wallet and comments are declared again here. A change to either
 * class does not reach the other.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class ProductDetails : Serializable{
    /**
     * The only var field, so callers may reassign it after parsing.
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
    @SerializedName("type")
    val type: String = ""

    @Expose
    @SerializedName("description")
    val description: String = ""

    /**
     * Nullable here, while BaseProduct.price is a non-null Int.
     */
    @Expose
    @SerializedName("price")
    val price: Int? = 0

    @Expose
    @SerializedName("banner")
    val banner: String = ""

    @Expose
    @SerializedName("thumbnail")
    val thumbnail: String = ""

    @Expose
    @SerializedName("wallet")
    val wallet: Wallet = Wallet()

    @Expose
    @SerializedName("product_game")
    val gameProducts: ArrayList<GameItem> = ArrayList()

    @Expose
    @SerializedName("product_book")
    val bookProducts: ArrayList<Book> = ArrayList()

    @Expose
    @SerializedName("product_video")
    val videoProducts: ArrayList<Video> = ArrayList()

    @Expose
    @SerializedName("product_music")
    val musicProducts: ArrayList<Music> = ArrayList()

    @Expose
    @SerializedName("logs")
    val logs: ItemStats = ItemStats()

    @Expose
    @SerializedName("comments")
    val comments: ArrayList<Comment> = ArrayList()

    @Expose
    @SerializedName("userLog")
    val userLog: ItemStatus = ItemStatus()


}
