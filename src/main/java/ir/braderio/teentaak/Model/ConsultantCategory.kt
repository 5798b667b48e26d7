/*
 * Ties one Consultant to a category name and its Stats under logs; the id and category_id fields
 * are private with no accessor, so only serialization reads them.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ConsultantCategory : Serializable {
    @Expose
    @SerializedName("id")
    private var id= ""
    @Expose
    @SerializedName("category_id")
    private var categoryId= ""
    @Expose
    @SerializedName("category")
    var category= ""
    @Expose
    @SerializedName("consultant")
    var consultant = Consultant()
    @Expose
    @SerializedName("logs")
    var logs= Stats()
}
