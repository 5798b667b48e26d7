package app.download

import android.content.Context
import android.os.Handler
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.OkHttpClient

/**
 * Downloads files over HTTP into a folder, a few at a time on background threads, with listeners
 * called on the main thread. Each started download gets an id, from 1 up, for pause and resume.
 */
object Downloader {

    internal lateinit var config: DownloaderConfig
        private set
    internal lateinit var mainHandler: Handler
        private set
    internal lateinit var client: OkHttpClient
        private set

    internal val executor: ExecutorService = Executors.newFixedThreadPool(3) { task ->
        Thread(task, "Downloader").apply { isDaemon = true }
    }

    private val nextId = AtomicInteger()

    /**
     * Downloads started and not yet complete or failed; a paused one stays here until resumed.
     */
    private val requests = ConcurrentHashMap<Int, DownloadRequest>()

    /**
     * Must run before the first download starts (the application does it in onCreate).
     */
    fun initialize(context: Context, config: DownloaderConfig) {
        this.config = config
        mainHandler = Handler(context.mainLooper)
        // No cache and none of the API's interceptors: files come whole from their own servers.
        client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /**
     * The file goes to dirPath/fileName, written as dirPath/fileName.part until complete.
     */
    fun create(url: String, dirPath: String, fileName: String): DownloadRequest.Builder {
        return DownloadRequest.Builder(url, dirPath, fileName)
    }

    /**
     * Stops the transfer and keeps what has arrived; an unknown or finished id is ignored.
     */
    fun pause(downloadId: Int) {
        requests[downloadId]?.pause()
    }

    /**
     * Continues a paused download from its partial file; other ids are ignored.
     */
    fun resume(downloadId: Int) {
        requests[downloadId]?.resume()
    }

    internal fun register(request: DownloadRequest): Int {
        val id = nextId.incrementAndGet()
        requests[id] = request
        return id
    }

    internal fun finished(downloadId: Int) {
        requests.remove(downloadId)
    }
}
