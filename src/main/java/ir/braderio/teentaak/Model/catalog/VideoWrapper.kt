/*
 * EpisodeGroup typed to Video that adds a single Video, not a list, under the items key.
 */
package ir.braderio.teentaak.Model.catalog

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VideoWrapper : EpisodeGroup<Video>()  {
    @SerializedName("items")
    @Expose
    val items: Video = Video()
}
