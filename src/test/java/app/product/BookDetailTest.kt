/*
 * Robolectric tests that drive the book detail screen against the product-book server case. Each
 * test builds a logged-in host with ProductHosts.host and opens a book link with
 * ProductHosts.open. It then taps views and checks both the rendered screen and the requests
 * collected in host.server.received. Intents that leave the app, such as the share chooser or the
 * payment browser, are caught with ProductHosts.outside, and downloads that run off the main
 * thread are waited for with ProductHosts.await. The EPUB test writes a small book file before the
 * link opens, so the screen finds that book already on disk.
 */
package app.product

import android.content.Intent
import app.main.StringIds
import app.main.ViewIds
import ir.braderio.teentaak.View.Activity.Vitrin.BookDetailActivity
import ir.norsabex.lib.PDF.PdfViewerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import android.view.View
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import org.robolectric.shadows.ShadowDialog
import android.webkit.WebView
import app.settings.getBookFile
import ir.braderio.teentaak.View.Activity.Vitrin.EpubReaderActivity
import org.robolectric.Shadows.shadowOf
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.runner.RunWith
import android.os.Looper
import java.io.File
import org.robolectric.RobolectricTestRunner

/** A book link opens the book's detail; buying, bookmarking and reading the book. */
@RunWith(RobolectricTestRunner::class)
class BookDetailTest {

    @Test
    fun paidBookWithLowBalanceGoesToThePaymentPageAndStaysUnbought() {
        // Book 5 costs 5000, so a buy tap goes to online payment; share and bookmark are checked
        // on the same screen first.
        ProductHosts.host("product-book").use { host ->
            ProductHosts.open(host, "Book", "5")
            assertTrue(host.activity is BookDetailActivity)
            val screen = host.screen()
            // The screen dump is also the failure message, so a failure shows what was rendered;
            // the screen must show one tag row and two pager pages.
            assertTrue(screen, screen.contains("text: Sea") && screen.contains("list rc_media_book_tag: 1 items") && screen.contains("pages viewPager: 2"))
            assertEquals("5000 " + host.app.getString(StringIds.currency), ProductHosts.text(host, ViewIds.tv_price_book))
            assertEquals(host.app.getString(StringIds.buy), ProductHosts.text(host, ViewIds.tv_media_book_download_click))

            // outside runs the tap, then idles the main looper up to 400 times with 25 ms sleeps
            // until an activity start appears; for share that is the chooser, whose wrapped send
            // intent holds the text.
            val chooser = ProductHosts.outside(host) { host.view<View>(ViewIds.imv_vitrin_share).performClick() }
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("Sea https://develop.app.example/?Book=5", send.getStringExtra(Intent.EXTRA_TEXT))

            host.click(ViewIds.imv_vitrin_bookmark)
            // single fails on zero or on several bookmark requests, so a double send fails here
            // too.
            val mark = host.server.received.single { it.path == "book/bookmark" }
            assertEquals("5" to "1", mark.fields["id"] to mark.fields["value"])

            // balance 1000 < 5000: the pay-online dialog; its buy asks a payment token for the book
            host.click(ViewIds.ll_media_book_download_click)
            // The tap must fetch the balance before the dialog can choose between paying by wallet
            // and paying online.
            assertTrue(host.server.received.any { it.path == "user/wallet-balance" })
            // settle is false because this tap starts the browser intent; outside idles the looper
            // itself until that intent shows up.
            val browser = ProductHosts.outside(host) { ProductHosts.tapDialog(host, host.app.getString(StringIds.buy), settle = false) }
            val token = host.server.received.single { it.path == "wallet/generate" }
            // A book is expected as product_type 2; the game test expects 1 and the package test
            // 7.
            assertEquals("5" to "2", token.fields["product"] to token.fields["product_type"])
            assertEquals(Intent.ACTION_VIEW, browser.action)
            // The browser address is the server base URL plus payment/pay and the token, here
            // tok-5.
            assertEquals(host.server.baseUrl + "payment/pay?token=tok-5", browser.dataString)
            // the payment page answers nothing: the book is still to be bought, nothing reduced
            assertEquals(host.app.getString(StringIds.buy), ProductHosts.text(host, ViewIds.tv_media_book_download_click))
            assertTrue(host.server.received.none { it.path == "wallet/reduce" || it.path == "book/download" })
        }
    }

    /**
     * Book 6 is free, so the button reads download and one tap both fetches the file and opens it.
     */
    @Test
    fun freeBookDownloadsAndOpensInThePdfViewer() {
        ProductHosts.host("product-book").use { host ->
            ProductHosts.open(host, "Book", "6")
            assertEquals(host.app.getString(StringIds.free), ProductHosts.text(host, ViewIds.tv_price_book))
            assertEquals(host.app.getString(StringIds.download), ProductHosts.text(host, ViewIds.tv_media_book_download_click))
            host.click(ViewIds.ll_media_book_download_click)
            // await calls settle up to 40 times until the viewer is on top, because the download
            // runs on its own thread.
            ProductHosts.await(host) { host.activity is PdfViewerActivity }
            // host.started is the failure message, so a failure lists the activities that were
            // started.
            assertTrue(host.started.toString(), host.activity is PdfViewerActivity)
            // Only the path's suffix is checked, which leaves the storage root open.
            assertTrue(host.activity!!.intent.getStringExtra(PdfViewerActivity.EXTRA_PATH)!!.endsWith("/Vitrin/Books/Map.pdf"))
            val report = host.server.received.single { it.path == "book/download" }
            assertEquals("6" to "1", report.fields["id"] to report.fields["value"])
        }
    }

    /**
     * Book 10 is served slowly, so the download can be paused partway through and then resumed.
     */
    @Test
    fun downloadPausedWhileRunningResumesAndCompletes() {
        ProductHosts.host("product-book").use { host ->
            ProductHosts.open(host, "Book", "10")
            val book = host.activity!!
            // files/b10.pdf (GET.throttle): its first 100 of 200 bytes at once, the rest 5 s later or by Range
            host.view<View>(ViewIds.ll_media_book_download_click).performClick()
            // This polls up to 400 times, idling the looper and sleeping 10 ms each time, until
            // the percent label starts with %; the pause tap then lands while data is arriving.
            assertTrue((1..400).any { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10); ProductHosts.text(host, ViewIds.tv_media_book_download_percent).startsWith("%") })
            host.click(ViewIds.ll_media_book_download_click)
            assertEquals(host.app.getString(StringIds.paused), ProductHosts.text(host, ViewIds.tv_media_book_download_click))
            val file = getBookFile("Slow", ".pdf")
            // While paused, the final file must not exist yet and the .part file must hold between
            // 1 and 199 of the 200 bytes.
            assertTrue(!file.exists() && File("$file.part").length() in 1..199)

            host.click(ViewIds.ll_media_book_download_click)
            ProductHosts.await(host) { host.activity is PdfViewerActivity }
            assertTrue(host.started.toString(), host.activity is PdfViewerActivity)
            // The finished file must equal the served body exactly, so the resumed bytes were
            // appended to the part rather than repeated.
            assertEquals(File("src/test/resources/server/product-book/files/b10.pdf/GET.json").readText(), file.readText())
            // book is the detail screen captured before the viewer opened; its button now reads
            // read.
            assertEquals(host.app.getString(StringIds.read), book.findViewById<android.widget.TextView>(ViewIds.tv_media_book_download_click).text.toString())
            // Exactly two file requests, the first one and the resumed one.
            assertEquals(2, host.server.received.count { it.path == "files/b10.pdf" })
            assertEquals("10", host.server.received.single { it.path == "book/download" }.fields["id"])
        }
    }

    /**
     * Book 6's comment dialog is filled and sent, and the sent text and the confirmation are
     * checked.
     */
    @Test
    fun commentOnTheCommentsTabIsSentForTheBook() {
        ProductHosts.host("product-book").use { host ->
            ProductHosts.open(host, "Book", "6")
            // Page 0 of the pager is selected before its comment icon is tapped.
            host.view<ViewPager>(ViewIds.viewPager).currentItem = 0
            host.click(ViewIds.imvCommentGame)
            val dialog = ShadowDialog.getLatestDialog()
            // The spaces around the text are expected to be trimmed from what is sent.
            dialog.findViewById<EditText>(ViewIds.et_comment_dialog).setText("  Lovely maps ")
            dialog.findViewById<View>(ViewIds.tvComment).performClick()
            host.settle()
            val sent = host.server.received.single { it.path == "book/comment" }
            assertEquals("6" to "Lovely maps", sent.fields["id"] to sent.fields["value"])
            assertTrue(host.screen().contains(host.app.getString(StringIds.submit_comment_send)))
        }
    }

    /**
     * Book 7 is bought with points after the yes button is tapped, and the viewer then opens.
     */
    @Test
    fun pointsBookIsBoughtByPointsThenDownloaded() {
        ProductHosts.host("product-book").use { host ->
            ProductHosts.open(host, "Book", "7")
            assertEquals(host.app.getString(StringIds.buy), ProductHosts.text(host, ViewIds.tv_media_book_download_click))
            host.click(ViewIds.ll_media_book_download_click)
            ProductHosts.tapDialog(host, host.app.getString(StringIds.yes))
            val buy = host.server.received.single { it.path == "wallet/buy-by-point" }
            // The points purchase also sends the book as product_type 2.
            assertEquals("7" to "2", buy.fields["product"] to buy.fields["product_type"])
            ProductHosts.await(host) { host.activity is PdfViewerActivity }
            assertTrue(host.started.toString(), host.activity is PdfViewerActivity)
        }
    }

    @Test
    fun downloadedEpubBookOpensInTheEpubReader() {
        // A minimal EPUB: the container names content.opf, whose spine lists the one chapter
        // c1.xhtml.
        ProductHosts.host("product-book").use { host ->
            ZipOutputStream(getBookFile("Tale", ".epub").apply { parentFile!!.mkdirs() }.outputStream()).use { zip ->
                for ((name, text) in listOf(
                    "META-INF/container.xml" to "<container><rootfiles><rootfile full-path=\"content.opf\"/></rootfiles></container>",
                    "content.opf" to "<package><manifest><item id=\"c1\" href=\"c1.xhtml\"/></manifest><spine><itemref idref=\"c1\"/></spine></package>",
                    "c1.xhtml" to "<html><body><p>Once upon a time</p></body></html>")) {
                    // Each entry is opened, written and closed before the next one, so each entry
                    // holds only its own text.
                    zip.putNextEntry(ZipEntry(name)); zip.write(text.toByteArray()); zip.closeEntry()
                }
            }
            // The book is opened after the file is written, so the screen treats it as downloaded
            // and shows read.
            ProductHosts.open(host, "Book", "8")
            assertEquals(host.app.getString(StringIds.read), ProductHosts.text(host, ViewIds.tv_media_book_download_click))
            host.click(ViewIds.ll_media_book_download_click)
            assertTrue(host.started.toString(), host.activity is EpubReaderActivity)
            // The reader fills its WebView with loadDataWithBaseURL; the shadow keeps the last
            // call, whose data must contain the chapter text.
            val page = shadowOf(host.view<WebView>(ViewIds.epub_reader_view)).lastLoadDataWithBaseURL
            assertTrue(page.data, page.data.contains("Once upon a time"))
        }
    }

    @Test
    fun refusedBookShowsTheServersMessage() {
        ProductHosts.host("product-book").use { host ->
            ProductHosts.open(host, "Book", "9")
            val screen = host.screen()
            // Book 9's refusal text from the server must be shown in a dialog.
            assertTrue(screen, screen.contains("[dialog]") && screen.contains("Book removed"))
        }
    }
}
