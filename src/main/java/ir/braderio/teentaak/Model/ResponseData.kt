/*
 * Bundles a message with optional payloads: text contents, an article, a league, a user profile, a
 * course file, topic detail or a view. It can be filled by deserialization or built by one of
 * several constructors. There is no primary constructor, so each secondary constructor first runs
 * all property initializers and then sets only its own arguments. The rest keep "" or null.
 */
package ir.braderio.teentaak.Model

import android.widget.TextView
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import ir.braderio.teentaak.Model.catalog.GameItem
import java.io.Serializable

/**
 * Gson would build it through the no-arg constructor, so missing keys keep the "" initializers.
 */
class ResponseData: Serializable
{
    @Expose
    @SerializedName("message")
    var message:String? = ""
        private set

    @Expose
    @SerializedName("contents")
    var contents:String? = ""
        private set


    @Expose
    @SerializedName("news")
    var news: Article? = null
        private set

    @Expose
    @SerializedName("games")
    private var games: GameItem? = null


    @Expose
    @SerializedName("player")
    private var players: ArrayList<Player>? = null



    @Expose
    @SerializedName("courseFile")
    var courseFile: DocumentFile? = null
        private set

    @Expose
    @SerializedName("textFile")
    @Transient
    var textFile: TextView? = null
        private set

    @Expose
    @SerializedName("courseTopicDetail")
    var courseTopicDetail:CourseTopicDetail? = null
        private set

    @Expose
    @SerializedName("league")
    var league: League? = null
        private set

    @Expose
    @SerializedName("userProfile")
    var userProfile: UserProfile2? = null
        private set


    /** The link a screen hands on with the event; set by its sender. */
    var url: String = ""

    constructor()

    // Both arguments are non-null here, unlike in the nullable overloads below.
    constructor(message: String, contents: String) {
        this.message = message
        this.contents = contents
    }

    constructor(message: String) {
        this.message = message
    }

    // A bare null second argument matches the Article, UserProfile2 and League overloads alike
    // and does not compile.
    constructor(message: String?, news: Article?) {
        this.message = message
        this.news = news
    }

    constructor(message: String?, userProfile: UserProfile2?) {
        this.message = message
        this.userProfile = userProfile
    }
    constructor(message: String?, league: League?) {
        this.message = message
        this.league = league
    }
    // Together with the next overload, a bare null third argument is likewise ambiguous between
    // DocumentFile plus CourseTopicDetail and DocumentFile plus TextView.
    constructor(message: String?, courseFile: DocumentFile?, courseTopicDetail: CourseTopicDetail?) {
        this.message = message
        this.courseFile = courseFile
        this.courseTopicDetail = courseTopicDetail
    }
    constructor(message: String?, courseFile: DocumentFile?, textFile: TextView?) {
        this.message = message
        this.courseFile = courseFile
        this.textFile = textFile
    }
}
