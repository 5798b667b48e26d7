package `in`.nashapp.epublibdroid

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** The reader opens a small EPUB built here and shows its first spine chapter (not the first file). */
@RunWith(RobolectricTestRunner::class)
class EpubReaderViewTest {

    @get:Rule
    val folder = TemporaryFolder()

    private fun epub(): File {
        val file = folder.newFile("book.epub")
        ZipOutputStream(FileOutputStream(file)).use { zip ->
            fun put(name: String, text: String) {
                zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry()
            }
            put("mimetype", "application/epub+zip")
            put("META-INF/container.xml", """<?xml version="1.0"?>
                <container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container">
                  <rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles>
                </container>""")
            put("OEBPS/content.opf", """<?xml version="1.0"?>
                <package xmlns="http://www.idpf.org/2007/opf" version="2.0">
                  <manifest>
                    <item id="c2" href="text/two.xhtml" media-type="application/xhtml+xml"/>
                    <item id="c1" href="text/one.xhtml" media-type="application/xhtml+xml"/>
                  </manifest>
                  <spine><itemref idref="c1"/><itemref idref="c2"/></spine>
                </package>""")
            put("OEBPS/text/one.xhtml", "<html><body><h1>Chapter One</h1></body></html>")
            put("OEBPS/text/two.xhtml", "<html><body><h1>Chapter Two</h1></body></html>")
        }
        return file
    }

    @Test
    fun showsFirstChapter() {
        val view = EpubReaderView(RuntimeEnvironment.getApplication())
        val shown = mutableListOf<Int>()
        view.setEpubReaderListener(object : EpubReaderView.e_2 {
            override fun a() {}
            override fun b() {}
            override fun c(x: Int, y: Int, pageW: Float, pageH: Float) {}
            override fun d(url: String) {}
            override fun e() {}
            override fun f(visible: Boolean?) {}
            override fun g(index: Int) { shown.add(index) }
        })
        view.l(epub().toString())
        view.i(0, 0)

        val loaded = shadowOf(view).lastLoadDataWithBaseURL
        assertTrue(loaded.data, loaded.data.contains("Chapter One"))
        assertTrue(loaded.baseUrl, loaded.baseUrl.endsWith("OEBPS/text/one.xhtml"))
        assertEquals(listOf(0), shown)

        view.i(1, 0)
        assertTrue(shadowOf(view).lastLoadDataWithBaseURL.data.contains("Chapter Two"))
    }
}
