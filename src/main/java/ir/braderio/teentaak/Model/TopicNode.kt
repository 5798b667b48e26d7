/*
 * Models a topic tree from JSON. Each node lists child nodes of the same type, defaulting to an
 * empty list, so a walk ends at nodes whose children key is absent or empty.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TopicNode:Serializable {

    @Expose
    @SerializedName("id")
    var id: String = ""
        private set

    @Expose
    @SerializedName("title")
    var title: String = ""
        private set

    @Expose
    @SerializedName("pic")
    private var pic: String = ""

    @Expose
    @SerializedName("children")
    var children:ArrayList<TopicNode> =ArrayList<TopicNode>()
        private set

    /**
     * Publicly settable, unlike id and title.
     */
    @Expose
    @SerializedName("isSelected")
    var selected :Boolean? = false
}
