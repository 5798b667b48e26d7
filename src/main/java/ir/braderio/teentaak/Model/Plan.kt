/*
 * Describes one plan read by Gson. Period, price, priceCredit and appFreeTrial all arrive as
 * strings that default to empty, so they carry no numeric type here and are empty when the key is
 * missing.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Plan : Serializable {
    @SerializedName("id")
    @Expose
    var id: String = ""

    @SerializedName("period")
    @Expose
    var period: String = ""

    @SerializedName("title")
    @Expose
    var title: String = ""

    @SerializedName("pic")
    @Expose
    var pic: String = ""

    @SerializedName("price")
    @Expose
    var price: String = ""

    @SerializedName("price_credit")
    @Expose
    var priceCredit: String = ""

    @SerializedName("description")
    @Expose
    var description: String = ""

    @SerializedName("app_free_trial")
    @Expose
    var appFreeTrial: String = ""
}
