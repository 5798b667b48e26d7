/*
 * Pairs a ranked list of UserRank entries under the JSON key users with one CompetitionUser under
 * the key user; both start as empty instances.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Competition(
    @SerializedName("users")
    @Expose
    var users: ArrayList<UserRank> = ArrayList(),

    @SerializedName("user")
    @Expose
    var user: CompetitionUser = CompetitionUser()
) : Serializable {}
