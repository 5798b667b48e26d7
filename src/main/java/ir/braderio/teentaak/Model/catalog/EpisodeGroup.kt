package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.io.Serializable

open class EpisodeGroup<T> : Serializable{

    @Expose
    @SerializedName("id")
    val id: String = ""

    @Expose
    @SerializedName("name")
    val name: String = ""

    @Expose
    @SerializedName("display")
    val display:String="0"

    /**
     * T is erased; Gson resolves it only through a concrete subclass such as VideoEpisodeGroup or an
     * explicit generic type.
     */
    @Expose
    @SerializedName("episodes")
    val episodes: ArrayList<T> = ArrayList()

}
