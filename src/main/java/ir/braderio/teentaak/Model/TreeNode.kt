/*
 * Gson and Serializable recursive tree node with a title, picture and id; children holds
 * sub-nodes, and a leaf has an empty list when the key is absent.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class TreeNode : Serializable {
    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("pic")
    var pic: String? = null

    @Expose
    @SerializedName("id")
    var id: Int? = 0

    @Expose
    @SerializedName("children")
    var children: ArrayList<TreeNode> = ArrayList()
}
