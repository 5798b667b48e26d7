/*
 * Gson and Serializable form section that nests further sections, forming a tree of titled
 * key/value entries.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class FormSection : Serializable {
    @Expose
    @SerializedName("title")
    var title: String = ""
    @Expose
    @SerializedName("value")
    var value: String = ""

    /**
     * A grid: each inner list is one row of sub-sections, and each of those can nest again.
     */
    @Expose
    @SerializedName("data")
    var data: ArrayList<ArrayList<FormSection>> = ArrayList()

    @Expose
    @SerializedName("key")
    var key: String = ""

    @Expose
    @SerializedName("items")
    var items: ArrayList<Detail> = ArrayList()

}
