/*
 * Holds app-wide settings read from JSON. Each property maps to a named key. Its private setter
 * leaves writes to the class itself and to reflection-based deserialization, so other code only
 * reads.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import app.model.GradeItem
import java.io.Serializable

class AppSettings:Serializable{



    @Expose
    @SerializedName("channel_id")
    var channelId:String = ""
        private set


    @Expose
    @SerializedName("api_key")
    var apiKey:String = ""
        private set


    @Expose
    @SerializedName("video")
    var video:String = ""
        private set


    @Expose
    @SerializedName("audio")
    var audio:String = ""
        private set


    @Expose
    @SerializedName("class")
    var classLevel:Int? = 0
        private set

    @Expose
    @SerializedName("setting_class")
    var settingClasses: ArrayList<GradeItem> = arrayListOf()
        private set

    @Expose
    @SerializedName("notif_topic")
    var notifTopic:String = ""
        private set

    @Expose
    @SerializedName("online_match_server_link")
    var onlineMatchServerLink:String = ""
        private set

    @Expose
    @SerializedName("online_match_timer")
    private var onlineMatchTimer:Int? = 10

    @Expose
    @SerializedName("newServerDomain")
    var newServerDomain:String = ""
        private set

    @Expose
    @SerializedName("showProfileForNewUsers")
    var showProfileForNewUsers:Boolean? = true
        private set

    /**
     * Initializers run in declaration order when the object is built, before deserialization fills
     * its fields. So this starts as classLevel's initial 0. A JSON "class" of 5 does not carry
     * over, and a missing "login" key keeps 0.
     */
    @Expose
    @SerializedName("login")
    var login:Int? = classLevel
        private set


    /**
     * This likewise starts as login's initial 0, not as any deserialized login value.
     */
    @Expose
    @SerializedName("demo_user")
    var demoUser:Int? = login
        private set



}
