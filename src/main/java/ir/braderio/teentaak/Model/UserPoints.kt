/*
 * Gson data class holding a user's point and chance values as non-null strings, with a toString
 * listing both.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.SerializedName

data class UserPoints(
    @SerializedName("user_point")
    val userPoint: String,
    @SerializedName("user_chance")
    val userChance: String
) {
    override fun toString(): String {
        return "UserPointModel(userPoint=$userPoint, userChance=$userChance)"
    }
}
