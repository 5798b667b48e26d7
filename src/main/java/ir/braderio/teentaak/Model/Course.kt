/*
 * Describes a course as read from JSON: display text, counts, dates, teacher profile, topic list,
 * registration and bookmark state, and prices. Every property has a private setter, so after
 * deserialization the object is read-only to other code. When a key is absent, the nested objects
 * and the topic list are left as fresh empty instances rather than null.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Course:Serializable {
    @Expose
    @SerializedName("color")
    var color:String? = null
        private set
    /**
     * Counts arrive as nullable strings, not numbers, so callers must parse them. Absent keys give
     * null here, while totalFile and totalTopic below default to "0".
     */
    @Expose
    @SerializedName("totalVideo")
    var totalVideo:String? = null
        private set
    @Expose
    @SerializedName("totalSound")
    var totalSound:String? = null
        private set
    @Expose
    @SerializedName("totalPdf")
    var totalPdf:String? = null
        private set
    @Expose
    @SerializedName("title")
    var title:String? = null
        private set

    @Expose
    @SerializedName("thumbnail")
    var thumbnail:String? = null
        private set

    @Expose
    @SerializedName("description")
    var description:String? = null
        private set

    @Expose
    @SerializedName("category")
    var category:String? = null
        private set

    @Expose
    @SerializedName("summery_description")
    var summeryDescription:String? = null
        private set

    @Expose
    @SerializedName("goal")
    var goal:String? = null
        private set

    @Expose
    @SerializedName("provider")
    var provider:String? = null
        private set

    @Expose
    @SerializedName("producer")
    var producer:String? = null
        private set

    @Expose
    @SerializedName("dueDate")
    var dueDate:String? = null
        private set

    @Expose
    @SerializedName("presentDate")
    var presentDate:String? = null
        private set

    @Expose
    @SerializedName("meetingNumber")
    var meetingNumber:String? = null
        private set

    @Expose
    @SerializedName("age")
    var age:String? = null
        private set

    @Expose
    @SerializedName("id")
    var id:String = ""
        private set

    /**
     * Defaults to "0", unlike id, which defaults to an empty string.
     */
    @Expose
    @SerializedName("catId")
    var catId:String = "0"
        private set

    @Expose
    @SerializedName("teacher_data")
    var teacherData: UserProfile = UserProfile()
        private set

    @Expose
    @SerializedName("totalFile")
    var totalFile:String = "0"
        private set

    @Expose
    @SerializedName("totalTopic")
    var totalTopic:String = "0"
        private set

    @Expose
    @SerializedName("topics")
    var topics:ArrayList<CourseTopic> = ArrayList<CourseTopic>()
        private set

    @Expose
    @SerializedName("isRegistered")
    var registered:Boolean? = false
        private set

    /**
     * Bookmark state arrives nested under "user_log" as its own object with an isBookmarked key.
     */
    @Expose
    @SerializedName("user_log")
    var userLog: BookmarkState = BookmarkState()
        private set

    @Expose
    @SerializedName("price")
    var price:Int? = 0
        private set

    /**
     * Initialized from price during construction, before deserialization, so it starts as 0. A
     * JSON price of 100 with no "price_credit" key still leaves this at 0.
     */
    @Expose
    @SerializedName("price_credit")
    var priceCredit:Int? = price
        private set
}
