package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The user's state on a service: whether they are subscribed and whether they bookmarked it. */
class ServiceStatus : Serializable {
    @Expose
    @SerializedName("subscribed")
    var subscribed: Boolean? = false

    @Expose
    @SerializedName("bookmarked")
    var bookmarked: Boolean? = false
}
