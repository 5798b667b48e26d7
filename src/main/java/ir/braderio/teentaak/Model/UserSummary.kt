/*
 * Gson and Serializable summary of a user with mobile, birthday, picture, grade, province and
 * scores, every value a string.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class UserSummary : Serializable {
    @Expose
    @SerializedName("user_id")
    var userId: String = ""

    @Expose
    @SerializedName("user_name")
    var userName: String = ""

    @Expose
    @SerializedName("user_mobile")
    var userMobile: String = ""

    @Expose
    @SerializedName("user_birthday")
    var userBirthday: String = ""

    @Expose
    @SerializedName("user_pic")
    var userPic: String = ""

    @Expose
    @SerializedName("user_grade")
    var userGrade: String = ""

    @Expose
    @SerializedName("user_province")
    var userProvince: String = ""

    /**
     * The province arrives twice, under user_province and user_province_name, each filled
     * independently.
     */
    @Expose
    @SerializedName("user_province_name")
    var userProvinceName: String = ""

    @Expose
    @SerializedName("league_score")
    var leagueScore: String = ""

    /**
     * Only score is nullable; leagueScore and the rest fall back to empty strings when absent.
     */
    @Expose
    @SerializedName("score")
    var score: String? = ""

}
