/*
 * Carries one chat message from JSON: its sender, creation time and text, each defaulting to an
 * empty string when its key is missing.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ChatMessage:Serializable {
    @Expose
    @SerializedName("from_user")
    var fromUser:String? = ""
        private set

    @Expose
    @SerializedName("created_at")
    private var createdAt:String? = ""

    @Expose
    @SerializedName("message")
    var message:String? = ""
        private set

}
