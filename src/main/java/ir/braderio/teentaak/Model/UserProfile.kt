/*
 * Holds a user's name, about text and avatar, all nullable, plus an id string that starts empty
 * instead of null.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class UserProfile : Serializable {
    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("about")
    @Expose
    var about: String? = null

    @SerializedName("avatar")
    @Expose
    var avatar: String? = null

    @SerializedName("id")
    @Expose
    var id = ""
}
