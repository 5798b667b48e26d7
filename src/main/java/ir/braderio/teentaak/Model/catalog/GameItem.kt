/*
 * Game product: BaseProduct plus a list of analysis items, empty when the key is absent.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GameItem : BaseProduct() {

    @SerializedName("analysis")
    @Expose
    val analysis: List<AnalysisItem> = ArrayList()
}
