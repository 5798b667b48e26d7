package ir.braderio.teentaak.Controller.Core

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.FileInputStream

/**
 * A multipart file body that reports how much of the file has been written, as a percentage
 * (0 to 100), to its listener while the request is sent.
 */
class ProgressRequestBody(private val file: File, private val listener: ProgressListener) : RequestBody() {

    interface ProgressListener {
        fun onProgress(progress: Int)
    }

    override fun contentType(): MediaType? = null

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        val total = file.length()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var uploaded = 0L
        FileInputStream(file).use { input ->
            while (true) {
                val read = input.read(buffer)
                if (read == -1) break
                sink.write(buffer, 0, read)
                uploaded += read
                listener.onProgress(if (total > 0) (uploaded * 100 / total).toInt() else 100)
            }
        }
    }
}
