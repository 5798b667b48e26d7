/*
 * Holds a category from JSON with its children as Category2 items. The id and title properties
 * have public setters, while pic and children are set only within the class or by reflection.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TopicCategory:Serializable {

    @Expose
    @SerializedName("id")
    var id: String = ""

    @Expose
    @SerializedName("title")
    var title: String = ""

    @Expose
    @SerializedName("pic")
    var pic: String = ""
        private set

    @Expose
    @SerializedName("children")
    var children:List<Category2> = ArrayList()
        private set


}
