package ir.braderio.teentaak.Model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import app.main.DrawableIds
import app.settings.getMusicFile
import ir.braderio.teentaak.Model.catalog.Product

class MusicCoverLoader(private val context: Context) {

    // Uses the artwork embedded in the file, or the default cover when reading it fails
    fun loadCover(song: MusicTrack): Bitmap {
        var bm: Bitmap? = null
        val mData = MediaMetadataRetriever()
        try {
            mData.setDataSource(song.path)
            val art = mData.embeddedPicture
            // A null from decoding unreadable art throws nothing, so it is replaced
            // by the default cover below.
            bm = BitmapFactory.decodeByteArray(art, 0, art?.size ?: 0)
        } catch (e: Exception) {
            bm = BitmapFactory.decodeResource(
                context.resources, DrawableIds.defaultCover
            )
        } finally {
            mData.release()
        }
        if (bm == null) bm = BitmapFactory.decodeResource(
            context.resources, DrawableIds.defaultCover
        )
        if (bm == null) throw NullPointerException()
        return bm
    }

    // Returns null when no downloaded mp3 exists for the product's title
    fun toSong(model: Product): MusicTrack? {
        // Product is the catalog type; a null title, thumbnail or id throws. The file is found by
        // the untrimmed title.
        return if (getMusicFile(model.title!!, ".mp3").exists()) MusicTrack(
            model.title!!.trim(),
            "",
            getMusicFile(model.title!!, ".mp3").toString(),
            0,
            model.thumbnail!!,
            model.id!!
        ) else null
    }

}
