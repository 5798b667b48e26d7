/*
 * Describes one article as Gson reads it. Text fields default to empty strings, comments and
 * gallery to empty lists, and logs to a fresh ActivityLog, so a missing key leaves a usable value
 * instead of null.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Article :Serializable{
    /**
     * The only nullable field here; it stays null when category_id is absent.
     */
    @SerializedName("category_id")
    @Expose
    var categoryId: Int? = null

    @SerializedName("id")
    @Expose
    var id: String = ""

    @SerializedName("title")
    @Expose
    var title: String = ""

    @SerializedName("content")
    @Expose
    var content: String = ""

    @SerializedName("pic")
    @Expose
    var pic: String  = ""

    @SerializedName("comments")
    @Expose
    var comments: ArrayList<Comment2> = arrayListOf()

    @SerializedName("gallery")
    @Expose
    var gallery: ArrayList<ServerFile> = arrayListOf()

    @SerializedName("logs")
    @Expose
    var logs: ActivityLog = ActivityLog()

    @SerializedName("created_at")
    @Expose
    var createdAt: String = ""
}
