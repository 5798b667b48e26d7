/*
 * Describes a poll read from JSON: identity, picture, title, description, expiry flag, questions
 * and settings, plus several private category and type fields. The questions and setting
 * properties are lateinit with no default. Reading either one when the JSON lacked that key throws
 * UninitializedPropertyAccessException, while the other fields keep their defaults.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Poll:Serializable{


    @Expose
    @SerializedName("id")
     var id: Int = 0
        private set

    @Expose
    @SerializedName("pic")
    var pic: String?=null
        private set

    @Expose
    @SerializedName("typeId")
    private var typeId: Int = 0

    @Expose
    @SerializedName("category_id")
    private var categoryId: Int = 0

    @Expose
    @SerializedName("cat_Type")
    private var catType: Int = 0

    /**
     * This has a public setter, unlike most fields here, so other code can assign the list after
     * deserialization.
     */
    @Expose
    @SerializedName("questions")
     lateinit var questions: ArrayList<PollQuestion>

    @Expose
    @SerializedName("setting")
     lateinit var setting: PollSetting


    @Expose
    @SerializedName("expire")
     var expire: Boolean = false
        private set

    @Expose
    @SerializedName("title")
     var title: String = ""
        private set

    @Expose
    @SerializedName("description")
     var description: String = ""
        private set

    @Expose
    @SerializedName("category_name")
    private var categoryName: String = ""

    @Expose
    @SerializedName("cat_Type_name")
    private var catTypeName: String = ""

    @Expose
    @SerializedName("type")
    private var type: String = ""


}
