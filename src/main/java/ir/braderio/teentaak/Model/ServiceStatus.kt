package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** The user's state on a service: whether they are subscribed. */
class ServiceStatus : Serializable {
    @Expose
    @SerializedName("subscribed")
    var subscribed: Boolean? = false
}
