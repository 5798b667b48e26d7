/*
 * Gson wrapper holding a list of EventLog entries under userActivity.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.SerializedName

class UserActivityResponse {
    @SerializedName("userActivity")
    var userActivity = ArrayList<EventLog>()
}
