/*
 * Holds an item's activity counters as Gson reads them; rating and views stay strings that default
 * to "0".
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ActivityLog : Serializable{
    @SerializedName("download")
    @Expose
    var downloads:Int ?=0

    /**
     * Copies downloads once at construction, so likes, shares and bookmarks all start at 0. A
     * later change to downloads reaches no other field.
     */
    @SerializedName("like")
    @Expose
    var likes:Int ?=downloads

    @SerializedName("rate")
    @Expose
    var rating:String ="0"

    @SerializedName("view")
    @Expose
    var views:String ="0"

    @SerializedName("share")
    @Expose
    var shares:Int ?=likes

    @SerializedName("bookmark")
    @Expose
    var bookmarks:Int ?=shares


}
