package app.download

import ir.braderio.teentaak.View.Activity.Vitrin.DownloadEndListener
import ir.braderio.teentaak.View.Activity.Vitrin.DownloadErrorListener
import ir.braderio.teentaak.View.Activity.Vitrin.DownloadStartListener
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import okhttp3.Call
import okhttp3.Request

/**
 * One file to download. Set the listeners, then start it once.
 */
class DownloadRequest private constructor(
    private val url: String,
    private val dirPath: String,
    private val fileName: String
) {

    class Builder internal constructor(
        private val url: String,
        private val dirPath: String,
        private val fileName: String
    ) {
        fun build(): DownloadRequest = DownloadRequest(url, dirPath, fileName)
    }

    private var startListener: DownloadStartListener? = null
    private var endListener: DownloadEndListener? = null
    private var errorListener: DownloadErrorListener? = null
    private var progressListener: ProgressListener? = null
    private lateinit var listener: DownloadListener
    private var id = 0

    // Guarded by this: a transfer is running on a worker thread; pause was asked for (stopRun
    // tells the running transfer to stop); and the running transfer's HTTP call.
    private var running = false
    private var paused = false
    @Volatile
    private var stopRun = false
    private var call: Call? = null

    fun onStart(listener: DownloadStartListener) {
        startListener = listener
    }

    fun onEnd(listener: DownloadEndListener) {
        endListener = listener
    }

    fun onError(listener: DownloadErrorListener) {
        errorListener = listener
    }

    fun onProgress(listener: ProgressListener) {
        progressListener = listener
    }

    /**
     * Returns the download's id for Downloader.pause and Downloader.resume.
     */
    fun start(listener: DownloadListener): Int {
        this.listener = listener
        if (!Downloader.config.enabled) partFile().delete()
        id = Downloader.register(this)
        synchronized(this) { launch() }
        return id
    }

    internal fun pause() = synchronized(this) {
        if (running && !paused) {
            paused = true
            stopRun = true
            // A read blocked on the socket ends at once.
            call?.cancel()
        }
    }

    internal fun resume() = synchronized(this) {
        if (paused) {
            paused = false
            // A transfer still winding down after the pause relaunches itself when it ends.
            if (!running) launch()
        }
    }

    // Called holding the lock.
    private fun launch() {
        running = true
        stopRun = false
        Downloader.executor.execute { transfer() }
    }

    private fun partFile() = File(dirPath, "$fileName.part")

    private fun transfer() {
        post { startListener?.onStart() }
        var failure: Exception? = null
        var complete = false
        try {
            complete = download()
        } catch (e: Exception) {
            failure = e
        }
        synchronized(this) {
            running = false
            call = null
            // A pause that comes after the last byte is too late to stop anything.
            if (stopRun && !complete) {
                if (paused) post { endListener?.onEnd() } else launch()
                return
            }
        }
        Downloader.finished(id)
        if (failure == null) {
            post {
                endListener?.onEnd()
                listener.onComplete()
            }
        } else {
            val error = DownloadError(failure)
            post {
                endListener?.onEnd()
                errorListener?.onError()
                listener.onError(error)
            }
        }
    }

    /**
     * Appends to the partial file from where it stops (HTTP Range), or rewrites it when the server
     * sends the whole file, then renames it to the target. Returns false when stopped by a pause.
     */
    private fun download(): Boolean {
        val part = partFile()
        part.parentFile?.mkdirs()
        var downloaded = if (part.exists()) part.length() else 0L
        val request = Request.Builder().url(url)
        if (downloaded > 0) request.header("Range", "bytes=$downloaded-")
        val newCall = Downloader.client.newCall(request.build())
        synchronized(this) {
            if (stopRun) return false
            call = newCall
        }
        newCall.execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code()} for $url")
            if (response.code() != 206) downloaded = 0
            val body = response.body()!!
            val total = if (body.contentLength() < 0) -1L else downloaded + body.contentLength()
            var lastPost = 0L
            FileOutputStream(part, downloaded > 0).use { out ->
                val input = body.byteStream()
                val buffer = ByteArray(8192)
                while (true) {
                    if (stopRun) return false
                    val count = input.read(buffer)
                    if (count == -1) break
                    out.write(buffer, 0, count)
                    downloaded += count
                    val now = System.currentTimeMillis()
                    if (now - lastPost >= 100) {
                        lastPost = now
                        postProgress(downloaded, total)
                    }
                }
            }
            postProgress(downloaded, if (total < 0) downloaded else total)
        }
        val target = File(dirPath, fileName)
        target.delete()
        if (!part.renameTo(target)) throw IOException("cannot rename $part to $target")
        return true
    }

    private fun postProgress(downloaded: Long, total: Long) {
        val progress = DownloadProgress(downloaded, total)
        post { progressListener?.onProgress(progress) }
    }

    private fun post(action: () -> Unit) {
        Downloader.mainHandler.post(action)
    }
}
