/*
 * One user comment as Gson reads it: who wrote it, their rating, the source item it belongs to,
 * the message and an avatar. userRate is kept as a String, so callers must parse it before doing
 * arithmetic.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Comment : Serializable {
    @SerializedName("id")
    @Expose
    val id: String = ""

    @SerializedName("userId")
    @Expose
    val userId: String = ""

    @SerializedName("fullName")
    @Expose
    val fullName: String = ""

    @SerializedName("userRate")
    @Expose
    val userRate: String = ""

    @SerializedName("sourceId")
    @Expose
    val sourceId: String = ""

    @SerializedName("message")
    @Expose
    val message: String = ""

    @SerializedName("avatar")
    @Expose
    val avatar: String = ""
}
