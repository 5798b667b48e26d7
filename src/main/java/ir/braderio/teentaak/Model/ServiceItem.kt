/*
 * Describes one service entry as Gson reads it, with tag and category names alongside it. The
 * operations_count key maps to a Stats object rather than a number.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ServiceItem : Serializable {
    @SerializedName("id")
    @Expose
    var id: String = ""

    /**
     * The field that ServiceSummary lacks; otherwise the two classes map the same keys.
     */
    @SerializedName("service_id")
    @Expose
    var serviceId: String = ""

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
