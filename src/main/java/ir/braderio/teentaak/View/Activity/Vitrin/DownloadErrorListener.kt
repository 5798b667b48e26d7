package ir.braderio.teentaak.View.Activity.Vitrin

/**
 * Called on the main thread when a download fails, before its DownloadListener hears why.
 */
interface DownloadErrorListener {
    fun onError()
}
