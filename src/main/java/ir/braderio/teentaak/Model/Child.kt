package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A child account of the signed-in user, with its own tokens. */
class Child : Serializable {
    @Expose
    @SerializedName("id")
    var id: Int = 0

    @Expose
    @SerializedName("token")
    var userToken: String = ""

    @Expose
    @SerializedName("refreshToken")
    var refreshToken: String = ""

    /** Shown for the account in the settings screen's account list. */
    @Expose
    @SerializedName("name")
    var name: String? = ""

    @Expose
    @SerializedName("pic")
    var pic: String? = ""

    @Expose
    @SerializedName("age")
    var age: Int? = 0
}
