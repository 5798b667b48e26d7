/*
 * Carries one complaint as read from JSON: who posted it, its text, its category link and its
 * nested replies. Numeric fields default to zero, while text fields and replies default to null,
 * so callers must null-check content, userName, userPic and replies. userMobile and createdAt are
 * Long values, and the ids are Int.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class ComplainInfo(
    @SerializedName("id")
    @Expose
    var id: Int = 0,

    @SerializedName("user_id")
    @Expose
    var userId: Int = 0,

    @SerializedName("user_name")
    @Expose
    var userName: String? = null,

    @SerializedName("user_pic")
    @Expose
    var userPic: String? = null,

    @SerializedName("content")
    @Expose
    var content: String? = null,

    @SerializedName("user_mobile")
    @Expose
    var userMobile: Long = 0,

    @SerializedName("created_at")
    @Expose
    var createdAt: Long = 0,

    @SerializedName("category_id")
    @Expose
    var categoryId: Int = 0,

    @SerializedName("is_category")
    @Expose
    var isCategory: Int = 0,
    @SerializedName("replies")
    @Expose
    var replies: ArrayList<ComplainReplies>? = null
) : Serializable {
}
