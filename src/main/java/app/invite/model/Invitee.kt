/*
 * Holds one invitee record read from JSON through Gson, mapping snake_case keys onto private
 * fields, and exposes only the mobile, name and picture through getters. Fields start as empty
 * strings, so a key absent from the JSON leaves "".
 */
package app.invite.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Invitee : Serializable {
    @Expose
    @SerializedName("user_id")
    private var userId = ""

    @Expose
    @SerializedName("reagent_code")
    private var reagentCode = ""

    @Expose
    @SerializedName("reagent_by")
    private var reagentBy = ""

    @Expose
    @SerializedName("user_name")
    private var userName = ""

    @Expose
    @SerializedName("user_mobile")
    private var userMobile = ""

    /**
     * Nullable because the picture key can arrive as JSON null; callers treat null and empty
     * alike.
     */
    @Expose
    @SerializedName("user_pic")
    private var userPic: String? = ""

    fun getUserMobile(): String {
        return userMobile
    }

    fun getUserName(): String {
        return userName
    }

    fun getUserPic(): String? {
        return userPic
    }
}
