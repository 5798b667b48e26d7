/*
 * Gson and Serializable comment on a service with the author's id, name and avatar plus two
 * creation fields.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ServiceComment : Serializable {
    @Expose
    @SerializedName("user_id")
    var userId: String = ""

    @Expose
    @SerializedName("comment")
    var comment: String = ""

    @Expose
    @SerializedName("user_name")
    var userName: String = ""

    @Expose
    @SerializedName("user_avatar")
    var userAvatar: String = ""

    /**
     * Both created and created_at are mapped separately; either stays empty when the JSON omits
     * it.
     */
    @Expose
    @SerializedName("created")
    var created: String = ""

    @Expose
    @SerializedName("created_at")
    var createdAt: String = ""

}
