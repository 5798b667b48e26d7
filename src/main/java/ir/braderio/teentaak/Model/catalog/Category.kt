/*
 * Gson mapping of one catalog category or tag entry that can carry lists of every content kind at
 * once: games, books, videos, music, packages, stories, virtual items and banners. Each list
 * starts empty, so a payload that fills only one kind leaves the other lists empty when their keys
 * are absent.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Category : Serializable {
    /**
     * id and title are var, so callers may overwrite them after parsing; the other fields are val,
     * but Gson still writes them by reflection.
     */
    @SerializedName("id")
    @Expose
    var id: String = ""

    @SerializedName("tagId")
    @Expose
    val tagId: String = ""

    @SerializedName("tag")
    @Expose
    val tag: String = ""

    @SerializedName("title")
    @Expose
    var title: String = ""

    @SerializedName("thumbnail")
    @Expose
    val thumbnail: String = ""

    @SerializedName("display")
    @Expose
    val display: String = "0"

    @SerializedName("type")
    @Expose
    val type: String = "1"

    @SerializedName("categoryId")
    @Expose
    val categoryId: String = ""

    @SerializedName("game")
    @Expose
    val games: ArrayList<GameItem> = ArrayList()

    @SerializedName("book")
    @Expose
    val books: ArrayList<Book> = ArrayList()

    @SerializedName("video")
    @Expose
    val videos: ArrayList<Video> = ArrayList()

    @SerializedName("music")
    @Expose
    val music: ArrayList<MusicItem> = ArrayList()

    @SerializedName("package")
    @Expose
    val packages: ArrayList<ProductDetails> = ArrayList()


    @SerializedName("story")
    @Expose
    val stories: ArrayList<VideoItem> = ArrayList()
    @SerializedName("virtual")
    @Expose
    val virtualItems: ArrayList<VirtualItem> = ArrayList()

    @SerializedName("banners")
    @Expose
    val banners: ArrayList<Banner> = ArrayList()

}
