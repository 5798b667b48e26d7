/*
 * Tests the documents tab of a course page: openDocuments grants storage permission, opens a
 * course card and the first tab, and returns that fragment's view, so later taps and label reads
 * stay inside it. A download is checked by the file it leaves in the book folder through
 * getBookFile, the activity started to open it and the row's label switching from download to
 * downloaded; missing, refused or unregistered documents are checked by dialog text.
 */
package app.education

import app.main.StringIds
import app.main.ViewIds
import app.settings.MainViewHolder
import app.settings.getBookFile
import app.start.AppHost
import ir.braderio.teentaak.View.Activity.Vitrin.EpubReaderActivity
import ir.braderio.teentaak.View.Fragment.Content.education.CourseDocumentFragment
import ir.norsabex.lib.PDF.PdfViewerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A course's documents tab: a PDF or EPUB downloads into the app's book folder, shows downloaded and opens. */
@RunWith(RobolectricTestRunner::class)
class CourseDocumentTest {

    private fun openDocuments(host: AppHost, index: Int): android.view.View {
        // Granted before launch, so the tab already holds write access when a download starts.
        shadowOf(host.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        host.launch()
        EduHosts.tap(host, ViewIds.courseCardLayout, index)
        EduHosts.tab(host, ViewIds.tab_layout, 0)
        return EduHosts.fragment(host, CourseDocumentFragment::class.java).requireView()
    }

    /**
     * Reads the download label of the index-th file row, looking only inside the tab.
     */
    private fun label(host: AppHost, tab: android.view.View, index: Int) =
        (EduHosts.views(host, ViewIds.tv_file_download, tab)[index] as android.widget.TextView).text.toString()

    @Test
    fun pdfDownloadsIntoTheBookFolderShowsDownloadedAndOpens() {
        EduHosts.host("edu-course").use { host ->
            val tab = openDocuments(host, 3)
            val book = getBookFile("Notes813", ".pdf")
            // Deleted first, so a file left by an earlier run cannot make the download look done.
            book.delete()
            assertEquals(host.app.getString(StringIds.download_file), label(host, tab, 2))

            EduHosts.tap(host, ViewIds.ll_file, 2, tab)
            // The saved file must hold exactly the fixture's body.
            assertEquals("%PDF-1.4 notes", book.readText())
            assertEquals(PdfViewerActivity::class.java.name, host.started.last())
            assertEquals(host.app.getString(StringIds.file_downloaded), label(host, tab, 2))
            // The PDF viewer is started with the downloaded file's path as its extra.
            assertEquals(book.path, host.activity!!.intent.getStringExtra(PdfViewerActivity.EXTRA_PATH))
        }
    }

    @Test
    fun epubOpensInTheReaderAndAFileWithoutDocumentIsNotFound() {
        EduHosts.host("edu-course").use { host ->
            val tab = openDocuments(host, 3)
            EduHosts.tap(host, ViewIds.ll_file, 0, tab)
            // Row 0 has no document, so it shows file-not-found.
            assertTrue(EduHosts.dialogTexts().contains(host.app.getString(StringIds.file_not_found)))
            EduHosts.dialog()!!.dismiss()
            // A download the server refuses shows the server's message.
            EduHosts.tap(host, ViewIds.ll_file, 4, tab)
            // Row 4's file request gets no answer, and the dialog shows the message the request
            // failure produces.
            assertTrue(EduHosts.dialogTexts().contains("GET /files/gone.pdf: no answer"))
            EduHosts.dialog()!!.dismiss()

            val book = getBookFile("Story814", ".epub")
            book.delete()
            EduHosts.tap(host, ViewIds.ll_file, 3, tab)
            assertEquals("PK story", book.readText())
            assertEquals(EpubReaderActivity::class.java.name, host.started.last())
            // The EPUB reader gets its file through MainViewHolder.cacheFile, not through an
            // intent extra.
            assertEquals(book.path, MainViewHolder.cacheFile!!.path)
        }
    }

    /**
     * On the third card's course the user is not registered: the tap shows a message and no file
     * request is sent.
     */
    @Test
    fun unregisteredUserCannotDownload() {
        EduHosts.host("edu-course").use { host ->
            val tab = openDocuments(host, 2)
            EduHosts.tap(host, ViewIds.ll_file, 2, tab)
            assertTrue(EduHosts.dialogTexts().contains(host.app.getString(StringIds.msg_not_register_in_course)))
            assertTrue(host.server.received.none { it.path == "files/notes.pdf" })
        }
    }
}
