/*
 * Describes a server document, its file references and the user's LastSeen log.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class DocumentFile :Serializable{
    /**
     * Unlike the fields below, title, type and file stay null when their keys are absent.
     */
    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null


    @SerializedName("file")
    @Expose
    var file: String? = null

    var downloaded = false

    @SerializedName("id")
    @Expose
    var id: String = ""

    @SerializedName("file_server")
    @Expose
    var fileServer: String = ""

    @SerializedName("pdf")
    @Expose
    var pdf: String = ""

    @SerializedName("user_log")
    @Expose
    var userLog: LastSeen = LastSeen()
}
