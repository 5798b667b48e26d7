package ir.braderio.teentaak.View.Activity.Vitrin

/**
 * Called on the main thread each time a download's transfer stops: paused, complete or failed.
 */
interface DownloadEndListener {
    fun onEnd()
}
