/*
 * Holds a wallet balance as a mutable String starting at "0", so it can be updated after parsing.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Wallet : Serializable {
    @SerializedName("balance")
    @Expose
    var balance: String = "0"
}
