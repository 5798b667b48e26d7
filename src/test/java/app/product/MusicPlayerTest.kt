/*
 * Robolectric tests for the music player screen against the product-music server case. Each test
 * first calls ProductHosts.bindPlayerService, so the screen receives a working service binder when
 * it binds, and then opens a music link. For local playback, a silent WAV of a set length is
 * written under the music's file name with ProductHosts.wav before the link opens. The seek bar's
 * max then equals that length in seconds, and no request for the online file may appear. The play
 * button's tag tells which icon it shows: puase while playing and play while stopped.
 */
package app.product

import android.content.Intent
import android.widget.SeekBar
import app.main.ViewIds
import app.settings.getMusicFile
import ir.braderio.teentaak.View.Activity.Vitrin.MusicPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A music link opens the music player screen: details and related tabs, playback, bookmark. */
@RunWith(RobolectricTestRunner::class)
class MusicPlayerTest {

    /**
     * Music 4 has no local file, so it must stream from its link.
     */
    @Test
    fun musicPlaysOnlineFromItsLinkAndIsBookmarked() {
        ProductHosts.host("product-music").use { host ->
            ProductHosts.bindPlayerService(host)
            ProductHosts.open(host, "Music", "4")
            assertTrue(host.activity is MusicPlayerActivity)
            val screen = host.screen()
            assertTrue(screen, screen.contains("text: Rain") && screen.contains("text: Mina") && screen.contains("pages viewPager: 2"))
            // the player asked the server for the music's file and the screen shows it playing
            assertTrue(host.server.received.any { it.path == "m/rain.mp3" })
            // The tag puase means the track is playing; one tap pauses it and the tag turns to
            // play.
            assertEquals("puase", host.view<android.view.View>(ViewIds.imv_player_puase).tag)
            host.click(ViewIds.imv_player_puase)
            assertEquals("play", host.view<android.view.View>(ViewIds.imv_player_puase).tag)

            host.click(ViewIds.imv_vitrin_bookmark)
            assertTrue(host.server.received.any { it.path == "music/bookmark" && it.fields["id"] == "4" && it.fields["value"] == "1" })

            // share: the text and link the server gives for this music
            val chooser = ProductHosts.outside(host) { host.view<android.view.View>(ViewIds.imv_vitrin_share).performClick() }
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            // The shared text is the title followed by the music's link.
            assertEquals("Rain https://develop.app.example/?Music=4", send.getStringExtra(Intent.EXTRA_TEXT))
        }
    }

    /**
     * A 12 s silent WAV is placed under the file name for Wind before the screen opens.
     */
    @Test
    fun downloadedMusicPlaysFromItsFileAndSeeksFiveSeconds() {
        ProductHosts.host("product-music").use { host ->
            ProductHosts.wav(getMusicFile("Wind", ".mp3"), 12)
            ProductHosts.bindPlayerService(host)
            ProductHosts.open(host, "Music", "14")
            val bar = host.view<SeekBar>(ViewIds.sb_music_player)
            // A max of 12 shows that the local file was loaded; await gives the service time to
            // prepare it.
            ProductHosts.await(host) { bar.max == 12 }
            assertEquals(12, bar.max)
            assertTrue(host.server.received.none { it.path == "m/wind.mp3" })
            host.click(ViewIds.imv_player_forward)
            // Forward moves 5 s, from 0 to 5, and rewind moves back to 0.
            assertEquals(5, bar.progress)
            host.click(ViewIds.imv_player_rewind)
            assertEquals(0, bar.progress)
        }
    }

    /**
     * With a 3 s file, a 5 s forward skip goes past the end.
     */
    @Test
    fun forwardPastTheEndShowsPlaySoTheNextTapResumes() {
        ProductHosts.host("product-music").use { host ->
            ProductHosts.wav(getMusicFile("Wind", ".mp3"), 3)
            ProductHosts.bindPlayerService(host)
            ProductHosts.open(host, "Music", "14")
            val bar = host.view<SeekBar>(ViewIds.sb_music_player)
            ProductHosts.await(host) { bar.max == 3 }
            host.click(ViewIds.imv_player_forward)
            // Past the end, playback stops and the button shows play, so the next tap starts
            // playback again and the tag returns to puase.
            assertEquals("play", host.view<android.view.View>(ViewIds.imv_player_puase).tag)
            host.click(ViewIds.imv_player_puase)
            assertEquals("puase", host.view<android.view.View>(ViewIds.imv_player_puase).tag)
        }
    }

    @Test
    fun musicDownloadedFromTheServerPlaysFromItsFile() {
        ProductHosts.host("product-music").use { host ->
            ProductHosts.bindPlayerService(host)
            ProductHosts.open(host, "Music", "24")
            // the file comes from the app's server: <base URL>snow/snow.mp3 (a 1 s sound)
            host.click(ViewIds.rl_media_music_download_click)
            // The download runs on its own thread, so this waits until Snow's file exists.
            ProductHosts.await(host) { getMusicFile("Snow", ".mp3").exists() }
            assertTrue(host.server.received.any { it.path == "snow/snow.mp3" })
            // opened again, the screen plays the downloaded copy, not the online link (the first
            // screen's player may still retry its link while the app starts again, so only what
            // follows the second detail request counts)
            ProductHosts.open(host, "Music", "24")
            val bar = host.view<SeekBar>(ViewIds.sb_music_player)
            ProductHosts.await(host) { bar.max == 1 }
            assertEquals(1, bar.max)
            // Only requests after the last music/show count, which leaves out any retry by the
            // first screen's player.
            val reopened = host.server.received.indexOfLast { it.path == "music/show" }
            assertEquals(0, host.server.received.drop(reopened).count { it.path == "m/snow.mp3" })
        }
    }

    @Test
    fun detailsTabShowsTheMusicsDetails() {
        ProductHosts.host("product-music").use { host ->
            ProductHosts.bindPlayerService(host)
            ProductHosts.open(host, "Music", "4")
            // Tab 0 is the details tab, whose page shows the description.
            val (title, page) = ProductHosts.tab(host, 0)
            assertEquals(host.app.getString(app.main.StringIds.tab_details), title)
            assertEquals("Soft rain", page.findViewById<ir.norsabex.lib.View.JustifiedTextView>(ViewIds.tv_description).text)
        }
    }
}
