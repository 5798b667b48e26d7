package ir.braderio.teentaak.Model

import android.net.Uri
import ir.braderio.teentaak.Controller.Service.mediaplayer.MediaItem
import ir.braderio.teentaak.Model.catalog.MusicItem
import java.io.Serializable

/**
 * duration is only a constructor parameter; it is not stored as a property.
 */
class MusicTrack(
    val title: String,
    val artist: String,
    val path: String,
    duration: Int,
    val thumbnails: String,
    val id: String
) : MediaItem,Serializable {

    override val uri: Uri
        get() = Uri.parse(path)
    /**
     * -1 until setStatus is called.
     */
    private var position: Int = -1
    override var status: Int
        get() = position
        set(position) {
            this.position = position
        }

    companion object Factory {
        /**
         * Throws NullPointerException if the item's title, singer, thumbnail or id is null; the
         * link becomes the path and duration is 0.
         */
        fun fromMusic(music: MusicItem, link: String): MusicTrack {
            return MusicTrack(music.title!!, music.singer!!, link, 0, music.thumbnail!!, music.id!!)
        }
    }
}
