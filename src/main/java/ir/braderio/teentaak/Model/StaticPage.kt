/*
 * Holds a static page's title, content and image gallery from JSON, with id and status kept
 * private.
 */
package ir.braderio.teentaak.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class StaticPage :Serializable{

    @Expose
    @SerializedName("id")
    private var id:Int? = 0

    @Expose
    @SerializedName("title")
    var title:String = ""
        private set

    /**
     * Initialized from id's initial 0 at construction, so it starts at 0 whatever id is later
     * deserialized.
     */
    @Expose
    @SerializedName("status")
    private var status:Int? = id

    @Expose
    @SerializedName("content")
    var content:String = ""
        private set

    @Expose
    @SerializedName("gallery")
    var gallery:ArrayList<MediaFile> = ArrayList<MediaFile>()
        private set
}
