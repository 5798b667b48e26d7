/*
 * Checks the static-page screen against the "content-live" fixture server: a tile opens a page by
 * id, its HTML goes into a WebView, and a page with audio plays it through a MediaPlayer whose
 * length Robolectric's ShadowMediaPlayer is told before launch. Time passes only when the test
 * idles the main looper, which moves the player position and the seek bar that follows it, so
 * every progress check comes after an idle.
 */
package app.content

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.SeekBar
import app.main.ViewIds
import app.route.TileRouteTest
import app.start.MainScreenTest
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.View.Fragment.Content.StaticPageFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.net.URI
import java.time.Duration

/** A static page: its HTML in the bundled font, and its first audio with play, pause and seek. */
@RunWith(RobolectricTestRunner::class)
class StaticPageTest {

    @Test
    fun staticPageShowsItsHtmlAndPlaysItsFirstAudio() {
        TileRouteTest.loggedInHost("content-live").use { host ->
            // The player's output: the page's audio lasts 90 s and is ready at once.
            val audio = "http://localhost:${URI(host.server.baseUrl).port}/a/rules.mp3"
            // The URL must equal the data source the page gives the player, host and port
            // included, or this media info would not apply; MediaInfo(90_000, 0) means a 90 000 ms
            // duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), ShadowMediaPlayer.MediaInfo(90_000, 0))
            host.launch()
            TileRouteTest.tapTile(host, 0)
            assertTrue(MainScreenTest.shown(host) is StaticPageFragment)
            assertTrue(host.server.received.any { it.path == "static-pages/page" && it.fields["id"] == "6" })
            assertTrue(host.screen().contains("text: Camp rules"))
            val page = shadowOf(host.view<WebView>(ViewIds.web_static)).lastLoadDataWithBaseURL.data
            assertTrue(page.contains("<p>Be kind.</p>") && page.contains("file:///android_asset/Fonts/sh_normal.ttf"))

            // The audio plays by itself: the bar spans its length and the button offers pause.
            val bar = host.view<SeekBar>(ViewIds.seekbar_music)
            val button = host.view<View>(ViewIds.imv_player)
            // The button's tag names the action it offers: "puase" while playing, "play" while
            // paused.
            assertEquals("puase", button.tag)
            assertEquals(90_000, bar.max)
            assertEquals(AgeFormatter.formatTime(90_000), Content.text(host.activity!!.window.decorView, ViewIds.txt_duration))
            // Two seconds of looper time must move the bar at least 2 000 ms.
            idle(2)
            assertTrue(bar.progress >= 2_000)

            // Paused: the position stays; seeking moves it; played again: it goes on.
            host.click(ViewIds.imv_player)
            assertEquals("play", button.tag)
            // The listener is called with fromUser true, as a drag would call it, so the page
            // treats it as a user seek.
            shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 30_000, true)
            idle(2)
            // Paused, two more seconds leave the position exactly at 30 000.
            assertEquals(30_000, bar.progress)
            assertEquals(AgeFormatter.formatTime(30_000), Content.text(host.activity!!.window.decorView, ViewIds.txt_position))
            host.click(ViewIds.imv_player)
            assertEquals("puase", button.tag)
            idle(2)
            // Resumed from 30 000, two seconds bring it to at least 32 000.
            assertTrue(bar.progress >= 32_000)
        }
    }

    @Test
    fun pageWithoutAudioHidesThePlayer() {
        TileRouteTest.loggedInHost("content-live").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 4)
            assertTrue(host.screen().contains("text: About us"))
            // Tile 4's page has no audio, so the seek-bar row is not visible.
            assertFalse(MainScreenTest.visible(host, ViewIds.ll_seekbar))
        }
    }

    @Test
    fun refusedPageShowsTheServersMessage() {
        TileRouteTest.loggedInHost("content-live").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 5)
            assertTrue(host.server.received.any { it.path == "static-pages/page" && it.fields["id"] == "8" })
            // Tile 5's page is refused, and the screen shows the server's own message text.
            assertTrue(host.screen().contains("Page removed"))
        }
    }

    /**
     * Advances the main looper's clock by the given seconds, running every task due within that
     * span.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

}
