/*
 * Drives the store's "see all" screens through a logged-in host on the store-more server fixture:
 * a club category's music grid, a video's episode grid, a refused music page and a video with no
 * episodes. Each test opens the screen by tapping through the app, lays out the grid so its rows
 * exist, then checks the request the server received and the texts shown. The music test reads the
 * chosen item back from the DataLoader singleton, because the player's intent is only taken and
 * never started.
 */
package app.store

import app.home.HomeHosts
import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.main.ViewIds
import app.product.ProductHosts
import app.route.TileRouteTest
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.View.Activity.Vitrin.MoreMusicActivity
import ir.braderio.teentaak.View.Activity.Vitrin.MoreVideoEpisodeActivity
import ir.braderio.teentaak.View.Activity.Vitrin.MusicPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The "see all" grids: a club category's music, a video's episodes; a refused page, no episodes. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1000dp-h3000dp")
class MoreGridsTest {

    @Test
    fun clubCategoryMoreShowsItsMusicAndOpensOne() {
        StoreHosts.host("store-more").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 0)
            // Tile 0 leads to the club list; its first row is the category whose "see all" button
            // must be visible before it is tapped.
            val row = StoreHosts.list(host, ViewIds.rc_vitrin_club).getChildAt(0)
            assertEquals(View.VISIBLE, row.findViewById<View>(ViewIds.category_more).visibility)
            StoreHosts.tap(host, StoreHosts.list(host, ViewIds.rc_vitrin_club), 0, ViewIds.category_more)
            assertTrue(host.activity is MoreMusicActivity)
            // The fields are compared as a whole map, so the request must carry exactly these
            // three fields and no others.
            assertTrue(host.server.received.any { it.path == "page/tags" && it.fields == mapOf("vitrine" to "4", "sourceID" to "1", "isBanner" to "0") })
            val grid = host.view<RecyclerView>(ViewIds.rc_music_more)
            StoreHosts.layOut(grid)
            val texts = HomeHosts.texts(host.activity!!.window.decorView)
            assertTrue(texts.toString(), texts.containsAll(listOf("Stickers", "Rain", "4.0", "Wind")))
            // a tap keeps the music for the player and opens it
            StoreHosts.tap(host, grid, 1, settle = false)
            // With settle false only the main looper is idled, and startedIntent takes the intent
            // without starting the player. The tapped row's music stays in DataLoader: row 1 gives
            // id 32.
            assertEquals(MusicPlayerActivity::class.java.name, StoreHosts.startedIntent(host)!!.component!!.className)
            assertEquals("32", DataLoader.getInstance().getVitrinMusic().id)
        }
    }

    @Test
    fun videoEpisodesMoreShowsTheEpisodes() {
        ProductHosts.host("store-more").use { host ->
            ProductHosts.open(host, "Video", "2")
            // The video detail screen shows its episodes in this strip; it is laid out first so
            // the row holders exist.
            val strip = host.view<RecyclerView>(ViewIds.rc_video_detail_more)
            StoreHosts.layOut(strip)
            assertTrue(HomeHosts.texts(strip).contains("Reef 1"))
            // Tapping the first row's "see all" text opens the full episode grid and fetches
            // video/episodes for video 2.
            StoreHosts.tap(host, strip, 0, ViewIds.txt_category_more)
            assertTrue(host.activity is MoreVideoEpisodeActivity)
            assertTrue(host.server.received.any { it.path == "video/episodes" && it.fields["id"] == "2" })
            StoreHosts.layOut(host.view(ViewIds.rc_video_more))
            val texts = HomeHosts.texts(host.activity!!.window.decorView)
            assertTrue(texts.toString(), texts.containsAll(listOf("Reef series", "Reef 1", "Reef 2", "3.0")))
        }
    }

    @Test
    fun aRefusedMusicPageShowsTheServersMessage() {
        StoreHosts.host("store-more").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 0)
            // The club's second row is the category the fixture refuses; its page still opens but
            // only shows a dialog.
            StoreHosts.tap(host, StoreHosts.list(host, ViewIds.rc_vitrin_club), 1, ViewIds.category_more)
            assertTrue(host.activity is MoreMusicActivity)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertEquals("Hats are closed", dialog.findViewById<TextView>(android.R.id.message).text.toString())
            // The elvis operator makes a missing adapter count as zero rows, the same as an empty
            // one.
            assertEquals(0, host.view<RecyclerView>(ViewIds.rc_music_more).adapter?.itemCount ?: 0)
        }
    }

    @Test
    fun aVideoWithoutEpisodesHasNoEpisodeStrip() {
        ProductHosts.host("store-more").use { host ->
            ProductHosts.open(host, "Video", "12")
            assertTrue(host.screen().contains("text: Dune"))
            // Null rather than zero: a video with no episodes never gets an adapter on its strip.
            assertEquals(null, host.view<RecyclerView>(ViewIds.rc_video_detail_more).adapter)
        }
    }
}
