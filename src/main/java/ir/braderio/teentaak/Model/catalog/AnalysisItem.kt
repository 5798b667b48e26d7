/*
 * Gson-mapped node of an analysis tree: each item carries a title and value plus nested rows of
 * further items, to any depth.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class AnalysisItem : Serializable {
    @SerializedName("title")
    @Expose
    val title: String = ""

    @SerializedName("value")
    @Expose
    val value: String = ""

    @SerializedName("data")
    @Expose
    val data: ArrayList<ArrayList<AnalysisItem>> = ArrayList()
}
