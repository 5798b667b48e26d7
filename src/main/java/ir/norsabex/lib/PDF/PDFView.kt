package ir.norsabex.lib.PDF

import android.app.Activity
import android.content.Intent

/**
 * Opens a PDF file in the app's page viewer:
 * PDFView.with(activity).fromfilepath(path).fromfileName(title).swipeHorizontal(true).start().
 */
class PDFView private constructor(private val activity: Activity) {

    private var filePath: String? = null
    private var fileName: String? = null
    private var horizontal = false

    /** The absolute path of the PDF file. */
    fun fromfilepath(path: String): PDFView = apply { filePath = path }

    /** The title shown above the pages. */
    fun fromfileName(name: String?): PDFView = apply { fileName = name }

    /** true pages side by side, one screen a page; false one long vertical scroll. */
    fun swipeHorizontal(horizontal: Boolean): PDFView = apply { this.horizontal = horizontal }

    /** Starts the viewer; without a file path nothing is opened. */
    fun start() {
        val path = filePath ?: return
        activity.startActivity(
            Intent(activity, PdfViewerActivity::class.java)
                .putExtra(PdfViewerActivity.EXTRA_PATH, path)
                .putExtra(PdfViewerActivity.EXTRA_TITLE, fileName)
                .putExtra(PdfViewerActivity.EXTRA_HORIZONTAL, horizontal)
        )
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity?): PDFView = PDFView(requireNotNull(activity))
    }
}
