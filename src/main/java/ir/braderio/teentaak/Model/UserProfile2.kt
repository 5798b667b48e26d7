/*
 * User profile that Gson fills from JSON, Java serialization can carry, and DBFlow's BaseModel
 * ties to a database adapter for saving and loading. Most fields are nullable with empty or zero
 * defaults; child, balance, balanceCredit, isActive and cover are non-null.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.raizlabs.android.dbflow.structure.BaseModel
import java.io.Serializable

class UserProfile2() : BaseModel(), Serializable {
    @Expose
    @SerializedName("id")
    var id: Int = 0

    @Expose
    @SerializedName("userPoint")
    var userPoint: Int = 0


    @Expose
    @SerializedName("name")
    var name: String? = ""

    @Expose
    @SerializedName("family")
    var family: String? = ""

    @Expose
    @SerializedName("mobile")
    var mobile: String? = ""

    /**
     * Numeric codes such as status, genderId and gradeId sit beside text forms like gender and
     * grade; provinceId, by contrast, is a String.
     */
    @Expose
    @SerializedName("status")
    var status: Int? = 0

    @Expose
    @SerializedName("genderId")
    var genderId: Int? = 0

    @Expose
    @SerializedName("gender")
    var gender: String? = ""

    @Expose
    @SerializedName("province")
    var province: String? = ""

    @Expose
    @SerializedName("provinceId")
    var provinceId: String? = ""

    @Expose
    @SerializedName("pic")
    var pic: String? = ""

    @Expose
    @SerializedName("phone")
    var phone: String? = ""

    @Expose
    @SerializedName("age")
    var age: Int? = 0

    @Expose
    @SerializedName("grade")
    var grade: String? = ""

    @Expose
    @SerializedName("gradeId")
    var gradeId: Int? = 0

    @Expose
    @SerializedName("birthday")
    var birthday: String? = ""

    @Expose
    @SerializedName("token")
    var token: String? = ""

    /**
     * Mapped from refresh_token here, while AuthResponse reads the camelCase refreshToken key.
     */
    @Expose
    @SerializedName("refresh_token")
    var refreshToken: String? = ""

    /** The user's customer code; MainActivityBase hands it to AppConfig.setCustomerCode. */
    @Expose
    @SerializedName("userCode")
    var userCode: String? = ""

    @Expose
    @SerializedName("service_id")
    var serviceId: String? = ""

    @Expose
    @SerializedName("child")
    var child: ArrayList<Child> = ArrayList()

    @Expose
    @SerializedName("step")
    var step: Int? = 0

    /** [step] under the name the database adapter reads and writes. */
    var steps: Int?
        get() = step
        set(value) {
            // steps has no backing field, so Gson and Java serialization see only step, and writes
            // through steps land there.
            step = value
        }

    @Expose
    @SerializedName("balance")
    var balance: String = ""

    @Expose
    @SerializedName("balance_credit")
    var balanceCredit: String = ""

    /**
     * isActive is a string, not a Boolean, so its value must be compared as text.
     */
    @Expose
    @SerializedName("isActive")
    var isActive: String = ""

    @Expose
    @SerializedName("cover")
    var cover: String = ""
}
