package ir.braderio.teentaak.View.Activity.Vitrin

/**
 * Called on the main thread each time a download's transfer starts: at start and at each resume.
 */
interface DownloadStartListener {
    fun onStart()
}
