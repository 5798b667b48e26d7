/*
 * Maps the same JSON keys as ServiceItem except service_id. Every string defaults to empty and
 * operationsCount to a fresh Stats, so no field is null after construction.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ServiceSummary : Serializable {
    @SerializedName("id")
    @Expose
    var id: String = ""

    @SerializedName("tag_id")
    @Expose
    var tagId: String = ""

    @SerializedName("tag_name")
    @Expose
    var tagName: String = ""

    @SerializedName("category_name")
    @Expose
    var categoryName: String = ""

    @SerializedName("title")
    @Expose
    var title: String = ""

    @SerializedName("brief_description")
    @Expose
    var briefDescription: String = ""

    @SerializedName("icon")
    @Expose
    var icon: String = ""

    @SerializedName("operations_count")
    @Expose
    var operationsCount: Stats = Stats()
}
