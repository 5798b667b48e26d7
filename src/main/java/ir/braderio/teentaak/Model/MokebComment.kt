package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A comment on a camp: the text, who wrote it and their avatar. */
class MokebComment : Serializable {
    @Expose
    @SerializedName("message")
    var message: String = ""

    @Expose
    @SerializedName("user_name")
    var userName: String = ""

    @Expose
    @SerializedName("avatar")
    var avatar: String? = ""
}
