package ir.braderio.teentaak.Controller.Extention

import java.io.File
import java.util.Locale

/**
 * The extension of a file name or link, with its dot: "https://host/files/book.pdf?t=1" gives
 * ".pdf"; a name without a dot gives "".
 */
fun String.extensionOf(): String {
    val name = getFileNameFromLink(this)
    val dot = name.lastIndexOf('.')
    return if (dot < 0) "" else name.substring(dot)
}

fun File.extensionOf(): String = name.extensionOf()

fun File.fileExtension(): String = name.extensionOf()

fun getFileExtension(file: File): String = file.name.extensionOf()

/** The last path segment of a link, without its query: "https://host/a/book.epub?x=1" gives "book.epub". */
fun getFileNameFromLink(link: String): String = link.substringBefore('?').substringAfterLast('/')

private val imageFormats = setOf("jpg", "jpeg", "png", "gif", "webp", "bmp")
private val videoFormats = setOf("mp4", "3gp", "mkv", "webm", "mov", "avi", "m4v")

/** True for an image extension ("jpg", "PNG") or an image type ("image", "image/png"). */
fun String.isImageFormat(): Boolean {
    val type = lowercase(Locale.ROOT).substringBefore('/')
    return type == "image" || type in imageFormats
}

/** True for a video extension ("mp4", "MKV") or a video type ("video", "video/mp4"). */
fun String.isVideoFormat(): Boolean {
    val type = lowercase(Locale.ROOT).substringBefore('/')
    return type == "video" || type in videoFormats
}

fun isImageType(type: String): Boolean = type.isImageFormat()

/** A play position in milliseconds as "mm:ss", or "h:mm:ss" from one hour on: 65000 gives "01:05". */
fun formatTime(milliseconds: Long): String {
    val seconds = milliseconds.coerceAtLeast(0) / 1000
    val hours = seconds / 3600
    val minutes = seconds % 3600 / 60
    return if (hours > 0) {
        String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60)
    } else {
        String.format(Locale.US, "%02d:%02d", minutes, seconds % 60)
    }
}
