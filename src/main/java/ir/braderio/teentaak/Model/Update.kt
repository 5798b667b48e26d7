/*
 * Describes an app release read from JSON: name, change log, download link, tips, a force flag and
 * version data. isMarket, isDirect and directType have no SerializedName, so Gson uses their own
 * names as keys.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Update(

    @SerializedName("appName")
    @Expose
    var appName: String? = "",

    @SerializedName("changeLog")
    @Expose
    var changeLog: String ? = "",

    @SerializedName("apkUrl")
    @Expose
    var apkUrl: String ? = "",

    @SerializedName("updateTips")
    @Expose
    var updateTips: String? = "",

    @SerializedName("forceUpgrade")
    @Expose
    var forceUpgrade: Boolean? = false,

    @SerializedName("versionCode")
    @Expose
    var versionCode: Int = 0,

    @SerializedName("versionName")
    @Expose
    var versionName: String? = "",

    @Expose
    var isMarket: Boolean? = false,

    @Expose
    var isDirect: Boolean? = false,

    @Expose
    var directType :String? = ""
) : Serializable {
    /**
     * Joins the name, versionName and versionCode; for example App, 1.2 and 12 give "App 1.2_12".
     * A null part prints as null.
     */
    val displayVersion: String
        get() = "$appName $versionName".plus("_").plus("$versionCode")
}
