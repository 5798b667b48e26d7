package ir.braderio.teentaak.Controller.Service

import android.net.Uri
import android.os.AsyncTask
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.crypto.Cipher
import javax.crypto.CipherOutputStream

/**
 * Downloads url into file, passing every byte through cipher (an AES/CTR cipher in encrypt mode),
 * so the file on disk is only readable through DecryptingDataSourceFactory. Progress is reported
 * in whole percent, and only when the server sends a length.
 *
 * A failed or cancelled download deletes the partial file, so file.length() > 0 means complete.
 * The no-argument task is a placeholder that callers only cancel; executing it reports an error.
 */
@Suppress("DEPRECATION")
class DownloadTask(
    private val url: String,
    private val file: File?,
    private val cipher: Cipher?
) : AsyncTask<Void, Int, Boolean>() {
    private var listener: DownloadListener? = null
    private var errorMessage = ""
    private var errorCode = NO_HTTP_STATUS

    constructor() : this("", null, null)

    interface DownloadListener {
        fun onProgress(progress: Int)
        fun onComplete(file: Uri)
        fun onError(error: String, code: Int)
    }

    fun setListener(listener: DownloadListener) {
        this.listener = listener
    }

    override fun doInBackground(vararg params: Void?): Boolean {
        val target = file
        if (target == null || cipher == null) {
            errorMessage = "nothing to download"
            return false
        }
        try {
            download(target, cipher)
        } catch (e: IOException) {
            errorMessage = e.message ?: e.toString()
        }
        // Both failure and cancellation leave no partial file behind.
        if (errorMessage.isNotEmpty() || isCancelled) {
            target.delete()
            return false
        }
        return true
    }

    private fun download(target: File, cipher: Cipher) {
        val connection = URL(url).openConnection()
        if (connection is HttpURLConnection && connection.responseCode !in 200..299) {
            errorCode = connection.responseCode
            errorMessage = "HTTP $errorCode"
            connection.disconnect()
            return
        }
        val total = connection.contentLengthLong
        target.parentFile?.mkdirs()
        connection.getInputStream().use { input ->
            CipherOutputStream(FileOutputStream(target), cipher).use { output ->
                val buffer = ByteArray(BUFFER_SIZE)
                var done = 0L
                var lastPercent = -1
                while (!isCancelled) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    done += read
                    if (total > 0) {
                        val percent = (done * 100 / total).toInt()
                        if (percent != lastPercent) {
                            lastPercent = percent
                            publishProgress(percent)
                        }
                    }
                }
            }
        }
    }

    override fun onProgressUpdate(vararg values: Int?) {
        values.lastOrNull()?.let { listener?.onProgress(it) }
    }

    override fun onPostExecute(result: Boolean) {
        if (result) {
            listener?.onComplete(Uri.fromFile(file))
        } else {
            listener?.onError(errorMessage, errorCode)
        }
    }

    companion object {
        /** The error code when the failure was not an HTTP status. */
        private const val NO_HTTP_STATUS = -1
        private const val BUFFER_SIZE = 8192
    }
}
