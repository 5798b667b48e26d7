/*
 * Holds one nullable Boolean per facility key read by Gson.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class FacilityFlags : Serializable {
    @SerializedName("food")
    @Expose
    var food: Boolean? = false

    /**
     * Each flag below copies the one above it once at construction, so all seven start false. A
     * later change to food alters no other flag.
     */
    @SerializedName("electricity")
    @Expose
    var electricity: Boolean? = food

    @SerializedName("ws")
    @Expose
    var ws: Boolean? = electricity

    @SerializedName("bathroom")
    @Expose
    var bathroom: Boolean? = ws

    @SerializedName("healthCare")
    @Expose
    var healthCare: Boolean? = bathroom

    @SerializedName("accommodation")
    @Expose
    var accommodation: Boolean? = healthCare

    @SerializedName("wifi")
    @Expose
    var wifi: Boolean? = accommodation
}
