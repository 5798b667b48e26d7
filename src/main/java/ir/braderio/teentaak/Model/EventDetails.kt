/*
 * Describes one event as Gson reads it. Times, role, moderators and headcount stay as raw strings,
 * and only capacity and the two prices are numbers.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class EventDetails : Serializable {
    @SerializedName("title")
    @Expose
    var title: String = ""

    @SerializedName("description")
    @Expose
    var description: String = ""

    @SerializedName("reg_stime")
    @Expose
    var regStartTime: String = ""

    @SerializedName("reg_etime")
    @Expose
    var regEndTime: String = ""

    @SerializedName("due_time")
    @Expose
    var dueTime: String = ""

    @SerializedName("capacity")
    @Expose
    var capacity: Int? = 0

    /**
     * Takes capacity's value once at construction, and priceCredit then takes price's value, so
     * all three start at 0. A JSON key overwrites each one separately.
     */
    @SerializedName("price")
    @Expose
    var price: Int? = capacity

    @SerializedName("price_credit")
    @Expose
    var priceCredit: Int? = price

    @SerializedName("role")
    @Expose
    var role: String = ""

    @SerializedName("moderators")
    @Expose
    var moderators: String = ""

    @SerializedName("current_people")
    @Expose
    var currentPeople: String = ""

    @SerializedName("pic")
    @Expose
    var pic: String = ""
}
