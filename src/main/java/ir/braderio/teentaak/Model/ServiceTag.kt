/*
 * Links a service id to a tag id and its name, as three strings read by Gson that default to
 * empty.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ServiceTag : Serializable {
    @SerializedName("service_id")
    @Expose
    var serviceId: String = ""

    @SerializedName("tag_id")
    @Expose
    var tagId: String = ""

    @SerializedName("tag_name")
    @Expose
    var tagName: String = ""
}
