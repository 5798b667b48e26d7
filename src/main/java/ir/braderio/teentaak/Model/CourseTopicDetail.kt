/*
 * Holds one course topic's title, description and attached files from JSON. The id stays private,
 * and the file list defaults to empty, so iterating files works when the key is absent.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class CourseTopicDetail:Serializable {

    @Expose
    @SerializedName("title")
    var title:String? = null
        private set

    @Expose
    @SerializedName("description")
    var description:String? = null
        private set

    @Expose
    @SerializedName("id")
    private var id:String = ""

    @Expose
    @SerializedName("files")
    var files:ArrayList<DocumentFile> = ArrayList()
        private set
}
