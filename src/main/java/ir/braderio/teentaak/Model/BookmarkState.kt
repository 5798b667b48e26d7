/*
 * Wraps one nullable flag read from the "isBookmarked" key, which is false when the key is absent.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class BookmarkState:Serializable{
    @Expose
    @SerializedName("isBookmarked")
    var bookmarked:Boolean? = false
}
