/*
 * Holds one comment with its author's name parts, date and rating, all strings read by Gson.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Comment : Serializable {
    @SerializedName("comment")
    @Expose
    var comment: String = ""

    @SerializedName("user_name")
    @Expose
    var userName: String = ""

    @SerializedName("user_family")
    @Expose
    var userFamily: String = ""

    @SerializedName("created_at")
    @Expose
    var createdAt: String = ""

    @SerializedName("user_rate")
    @Expose
    var userRate: String = ""

    /**
     * Nests Comment inside Comment, so a thread can go to any depth; the empty default means a
     * leaf has no replies.
     */
    @SerializedName("replies")
    @Expose
    var replies: ArrayList<Comment> = arrayListOf()

}
