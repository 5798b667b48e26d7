/*
 * Carries one reply in a complaint thread. It has the same author, text, time and category fields
 * as ComplainInfo, plus parentId under the key parent_id. It has no replies list of its own.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ComplainReplies(
    @SerializedName("id")
    @Expose
    var id: Int = 0,

    @SerializedName("user_id")
    @Expose
    var userId: Int= 0,

    @SerializedName("user_name")
    @Expose
    var userName: String?= null,

    @SerializedName("user_pic")
    @Expose
    var userPic: String?= null,

    @SerializedName("content")
    @Expose
    var content: String?= null,

    @SerializedName("created_at")
    @Expose
    var createdAt: Long= 0,

    @SerializedName("category_id")
    @Expose
    var categoryId: Int= 0,
    @SerializedName("parent_id")
    @Expose
    var parentId: Int= 0
) : Serializable {
}
