package app.download

/**
 * The outcome of a download, called once on the main thread: the file is complete at its target,
 * or the download failed.
 */
interface DownloadListener {
    fun onComplete()

    fun onError(error: DownloadError?)
}
