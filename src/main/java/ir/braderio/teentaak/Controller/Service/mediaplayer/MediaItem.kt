/*
 * A playable item made of a read-only Uri and a mutable integer status.
 */
package ir.braderio.teentaak.Controller.Service.mediaplayer

import android.net.Uri

interface MediaItem {
    var status: Int
    val uri : Uri
}
