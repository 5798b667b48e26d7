/*
 * Describes one consultant's service as decoded from JSON: category, price, duration, cancellation
 * terms and type as strings, plus tag and cv lists, the Consultant, Stats, a CalledFlag and two
 * online flags.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ConsultantService  : Serializable {
    @Expose
    @SerializedName("id")
    var id= ""


    @Expose
    @SerializedName("category_id")
    private var categoryId= ""


    @Expose
    @SerializedName("category")
    var category= ""

    @Expose
    @SerializedName("price")
    var price= ""

    @Expose
    @SerializedName("duration")
    var duration= ""

    @Expose
    @SerializedName("call_from")
    private var callFrom= ""

    @Expose
    @SerializedName("allowed_cancel_time")
    var allowedCancelTime= ""

    @Expose
    @SerializedName("cancel_percent")
    var cancelPercent= ""

    @Expose
    @SerializedName("type")
    var type= ""

    @Expose
    @SerializedName("tags")
    var tags= ArrayList<NameItem>()

    @Expose
    @SerializedName("cv")
    var cv= ArrayList<FormSection>()

    @Expose
    @SerializedName("consultant")
    var consultant =  Consultant()

    @Expose
    @SerializedName("comments")
    private var comments= ArrayList<Comment>()

    @Expose
    @SerializedName("logs")
    var logs= Stats()

    @Expose
    @SerializedName("user_log")
    var userLog= CalledFlag()

    @Expose
    @SerializedName("isOnline")
    var isOnline: Boolean? = false

    /**
     * The initializer copies the starting value of isOnline, so a new object has isBusy false; the
     * two fields are not linked afterward, and JSON sets each one by its own key.
     */
    @Expose
    @SerializedName("isBusy")
    var isBusy: Boolean? = isOnline
}
