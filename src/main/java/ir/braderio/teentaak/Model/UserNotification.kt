/*
 * Gson and Serializable data class for one notification; equals and hashCode compare all seven
 * constructor properties, and id is the only non-nullable one.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class UserNotification(
    @SerializedName("topic")
    var topic: String?,
    @SerializedName("created_at")
    var createdAt: String?,
    @SerializedName("id")
    var id: Int,
    @SerializedName("pic")
    var pic: String?,
    @SerializedName("title")
    var title: String?,
    @SerializedName("content")
    var content: String?,
    @SerializedName("status")
    var status: String?
) : Serializable {
    /**
     * Lists every property in constructor order under the name UserNotificationsModel.
     */
    override fun toString(): String {
        return "UserNotificationsModel(topic=$topic, createdAt=$createdAt, id=$id, pic=$pic, title=$title, content=$content, status=$status)"
    }
}
