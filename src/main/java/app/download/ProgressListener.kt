package app.download

/**
 * Called on the main thread while bytes arrive, at most about ten times a second, and once more
 * when the last byte is written.
 */
interface ProgressListener {
    fun onProgress(progress: DownloadProgress?)
}
