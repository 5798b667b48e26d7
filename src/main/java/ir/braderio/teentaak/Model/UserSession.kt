/*
 * Holds a user's Int id, name and picture together with user and refresh token strings, defaulting
 * to 0 or empty.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class UserSession  : Serializable {
    @Expose
    @SerializedName("id")
    var id= 0
    @Expose
    @SerializedName("name")
    var name= ""

    @Expose
    @SerializedName("pic")
    var pic= ""

    @Expose
    @SerializedName("user_token")
    var userToken= ""

    @Expose
    @SerializedName("refresh_token")
    var refreshToken= ""

}
