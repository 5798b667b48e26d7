/*
 * Compact product entry read by Gson, with id, title, prices, thumbnail, language and related
 * text.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Product : Serializable {
    @SerializedName("id")
    @Expose
    val id: String = ""

    @SerializedName("title")
    @Expose
    val title: String = ""

    @SerializedName("price")
    @Expose
    val price: Int? = 0

    /**
     * Starts as a copy of price's initial 0; Gson then sets each key separately, so JSON with only
     * price 500 leaves priceCredit at 0.
     */
    @SerializedName("price_credit")
    @Expose
    val priceCredit: Int? = price

    @SerializedName("thumbnail")
    @Expose
    val thumbnail: String = ""

    @SerializedName("lang")
    @Expose
    val lang: String = ""

    @SerializedName("vitrine")
    @Expose
    val vitrine: String = ""

    @SerializedName("namespace")
    @Expose
    val namespace: String = ""
}
