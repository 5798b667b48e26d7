/*
 * Holds one decoded league: title, description, start and end strings, games, several UserSummary
 * lists and a picture. dateDiff stays a raw JsonObject, so its keys are not mapped to fields here.
 */
package ir.braderio.teentaak.Model

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import ir.braderio.teentaak.Model.catalog.GameItem
import java.io.Serializable

class League  : Serializable
{

    @Expose
    @SerializedName("id")
    var id= ""
    @Expose
    @SerializedName("title")
    var title= ""
    @Expose
    @SerializedName("description")
    var description= ""
    @Expose
    @SerializedName("category_id")
    private var categoryId= ""
    @Expose
    @SerializedName("category_name")
    private var categoryName=""
    @Expose
    @SerializedName("games")
    var games= ArrayList<GameItem>()
    @Expose
    @SerializedName("start")
    var start= ""
    @Expose
    @SerializedName("users")
    var users= ArrayList<UserSummary>()
    @Expose
    @SerializedName("end")
    var end= ""
    @Expose
    @SerializedName("icon")
    private var  icon= ""
    @Expose
    @SerializedName("top_scores")
    var topScores= ArrayList<UserSummary>()
    @Expose
    @SerializedName("panel_winner")
    var panelWinner= ArrayList<UserSummary>()
    @Expose
    @SerializedName("pic")
    var pic= ""
    @Expose
    @SerializedName("dateDiff")
    var dateDiff: JsonObject? = null

    // Private with no accessor in this class.
    @Expose
    @SerializedName("user_download")
    private var userDownload = ArrayList<UserSummary>()
    // Defaults to true, so a decoded league that lacks user_participate reports true from
    // isUserParticipate when Gson runs the no-arg constructor. With no setter, only
    // deserialization changes it.
    @Expose
    @SerializedName("user_participate")
    private var userParticipate = true

    fun isUserParticipate ():Boolean{
        return userParticipate
    }
}
