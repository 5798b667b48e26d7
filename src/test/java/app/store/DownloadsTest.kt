/*
 * Writes small files at the paths given by getVideoFile, getMusicFile and getBookFile, then opens
 * Downloads from the first tile. Each ViewPager tab is checked against the server's downloads.
 * local creates a file, open grants storage and taps the tile, and tab moves the pager and returns
 * its list. page finds a tab's fragment by its key_id argument: "3" for videos, "4" for music and
 * "2" for books. The tests open each kind of item, delete a video and a book, and check that a
 * book downloaded from its own page gets listed.
 */
package app.store

import app.home.HomeHosts
import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.widget.TextView
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.main.ViewIds
import app.product.ProductHosts
import app.route.TileRouteTest
import app.settings.MainViewHolder
import app.settings.getBookFile
import app.settings.getMusicFile
import app.settings.getVideoFile
import app.start.AppHost
import app.start.MainScreenTest
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Service.mediaplayer.MediaPlayerService
import ir.braderio.teentaak.View.Activity.VideoPlayerActivity
import ir.braderio.teentaak.View.Activity.Vitrin.EpubReaderActivity
import ir.braderio.teentaak.View.Activity.Vitrin.VideoDetailActivity
import ir.braderio.teentaak.View.Fragment.Content.Download.DownloadFragment
import ir.norsabex.lib.PDF.PdfViewerActivity
import ir.norsabex.lib.View.BottomDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The downloads: each tab lists the server's downloads that are on this device; each kind opens; one is deleted. */
@RunWith(RobolectricTestRunner::class)
class DownloadsTest {

    @Test
    fun downloadsListTheLocalFilesAndOpenEachKind() {
        StoreHosts.host("store-downloads").use { host ->
            val ocean = local(getVideoFile("Ocean", ".mp4"))
            local(getMusicFile("Rain", ".mp3"))
            val atlas = local(getBookFile("Atlas", ".pdf"))
            val birds = local(getBookFile("Birds", ".epub"))
            val downloads = open(host)

            // Music (the tab shown first): only the track on this device; playing it starts the player service.
            var list = tab(host, downloads, 1)
            assertEquals(1, list.adapter!!.itemCount)
            assertTrue(HomeHosts.texts(list).contains("Rain"))
            // The service is created and registered for binding, so the app's bindService gets its
            // binder when play is tapped.
            val service = Robolectric.setupService(MediaPlayerService::class.java)
            shadowOf(host.app).setComponentNameAndServiceForBindService(
                ComponentName(host.app, MediaPlayerService::class.java), service.onBind(Intent()))
            StoreHosts.tap(host, list, 0, ViewIds.imv_player_puase_download)
            // nextStartedService takes the service started by the tap.
            assertEquals(MediaPlayerService::class.java.name, shadowOf(host.activity).nextStartedService.component!!.className)
            val music = page(downloads, 1).requireView()
            assertEquals(View.VISIBLE, music.findViewById<View>(ViewIds.ll_seekbar).visibility)
            assertEquals("Rain", music.findViewById<TextView>(ViewIds.tv_player_title).text.toString())

            // Videos: a downloaded one plays from its file, another opens its page.
            list = tab(host, downloads, 0)
            // Both videos are listed, but only Ocean has a file, so Ocean plays while Stars opens
            // its page.
            assertEquals(listOf("Ocean", "Stars"), HomeHosts.texts(list))
            StoreHosts.tap(host, list, 0, ViewIds.ll_video_more, settle = false)
            var intent = StoreHosts.startedIntent(host)!!
            assertEquals(VideoPlayerActivity::class.java.name, intent.component!!.className)
            assertEquals("Ocean", intent.getStringExtra("key_data"))
            // Ocean is sent with key_id 2.
            assertEquals(2, intent.getIntExtra("key_id", 0))
            // Reading the started intent takes it, so a second read gives null: the tap started
            // exactly one activity.
            assertEquals(null, StoreHosts.startedIntent(host))
            // Playing the video does not remove its file.
            assertTrue(ocean.exists())
            StoreHosts.tap(host, list, 1, ViewIds.ll_video_more, settle = false)
            assertEquals(VideoDetailActivity::class.java.name, StoreHosts.startedIntent(host)!!.component!!.className)
            assertEquals("52", DataLoader.getInstance().videoDetail().id)

            // Books: only those on this device; a PDF opens in the PDF viewer, an EPUB in the reader.
            list = tab(host, downloads, 2)
            assertEquals(2, list.adapter!!.itemCount)
            assertTrue(HomeHosts.texts(list).containsAll(listOf("Atlas", "Birds")))
            StoreHosts.tap(host, list, 0, ViewIds.ll_book_more, settle = false)
            intent = StoreHosts.startedIntent(host)!!
            assertEquals(PdfViewerActivity::class.java.name, intent.component!!.className)
            // The PDF viewer gets the file's path as a string.
            assertEquals(atlas.toString(), intent.getStringExtra(PdfViewerActivity.EXTRA_PATH))
            StoreHosts.tap(host, list, 1, ViewIds.ll_book_more, settle = false)
            assertEquals(EpubReaderActivity::class.java.name, StoreHosts.startedIntent(host)!!.component!!.className)
            // The EPUB reader is given the file through MainViewHolder.cacheFile rather than
            // through an extra.
            assertEquals(birds, MainViewHolder.cacheFile)
        }
    }

    @Test
    fun deletingADownloadTellsTheServerAndRemovesTheFile() {
        StoreHosts.host("store-downloads").use { host ->
            val ocean = local(getVideoFile("Ocean", ".mp4"))
            val atlas = local(getBookFile("Atlas", ".pdf"))
            // Birds is a PDF here, so it survives and stays listed after Atlas is deleted.
            local(getBookFile("Birds", ".pdf"))
            val downloads = open(host)
            val list = tab(host, downloads, 0)
            StoreHosts.tap(host, list, 0, ViewIds.imv_video_remove)
            val confirm = ShadowDialog.getLatestDialog() as BottomDialog
            confirm.findViewById<View>(ir.norsabex.lib.R.id.lib_dialog_negative).performClick()
            host.settle()
            val sent = host.server.received.single { it.path == "video/download" }
            // The server gets the video's id, 51, with value 0.
            assertEquals(mapOf("id" to "51", "value" to "0"), sent.fields)
            assertFalse(ocean.exists())

            // A deleted book leaves the books list, which lists again, from its first page, the books on this device.
            val books = tab(host, downloads, 2)
            StoreHosts.tap(host, books, 0, ViewIds.imv_book_remove)
            (ShadowDialog.getLatestDialog() as BottomDialog).findViewById<View>(ir.norsabex.lib.R.id.lib_dialog_negative).performClick()
            host.settle()
            assertFalse(atlas.exists())
            // Only the two book titles are kept, so the row's other texts do not affect the check.
            assertEquals(listOf("Birds"), HomeHosts.texts(books).filter { it in listOf("Atlas", "Birds") })
        }
    }

    @Test
    fun aBookDownloadedOnItsPageIsListedInDownloads() {
        ProductHosts.host("store-downloads").use { host ->
            // the book's link: its page downloads files/comet.pdf and opens it
            ProductHosts.open(host, "Book", "33")
            host.click(ViewIds.ll_media_book_download_click)
            // Waits for the PDF viewer, because the download and the opening run after the click.
            ProductHosts.await(host) { host.activity is PdfViewerActivity }
            assertTrue(host.started.toString(), host.activity is PdfViewerActivity)
            // Downloads then lists it among the books on this device
            val list = tab(host, open(host), 2)
            assertEquals(1, list.adapter!!.itemCount)
            assertTrue(HomeHosts.texts(list).contains("Comets"))
        }
    }

    /** The list fragment of the tab at [index]: videos, music, books. */
    private fun page(downloads: DownloadFragment, index: Int): Fragment =
        downloads.childFragmentManager.fragments.single { it.arguments?.getString("key_id") == listOf("3", "4", "2")[index] }

    /** A file on this device's storage. */
    private fun local(file: File): File {
        // The storage folders may not exist yet, so they are created before the write.
        file.parentFile!!.mkdirs()
        file.writeText("x")
        return file
    }

    /** Grants storage, starts logged in and taps the downloads tile. */
    private fun open(host: AppHost): DownloadFragment {
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        host.launch()
        TileRouteTest.tapTile(host, 0)
        assertEquals("Downloads", MainScreenTest.title(host))
        return MainScreenTest.shown(host) as DownloadFragment
    }

    /** Shows the tab at [index] and returns its list. */
    private fun tab(host: AppHost, downloads: DownloadFragment, index: Int): RecyclerView {
        // Moving the pager and then settling builds the page fragment, so page can find it.
        downloads.requireView().findViewById<ViewPager>(ViewIds.vpDownload).currentItem = index
        host.settle()
        return page(downloads, index).requireView().findViewById(ViewIds.rc_download)
    }
}
