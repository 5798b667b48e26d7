/*
 * Gson and Serializable authentication reply with access and refresh tokens, a new-record flag and
 * Child entries; strings and lists start empty.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AuthResponse : Serializable {
    @Expose
    @SerializedName("isNewRecord")
    var newRecord: Boolean? = false

    @Expose
    @SerializedName("token")
    var token: String = ""

    @Expose
    @SerializedName("refreshToken")
    var refreshToken: String = ""

    @Expose
    @SerializedName("child")
    var child: ArrayList<Child> = ArrayList()

}
