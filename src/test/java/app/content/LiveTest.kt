/*
 * Drives the live-stream screens end to end: each test builds a logged-in host on the content-live
 * server fixtures, launches it, taps a tile by index and checks the fragment shown. Players are
 * read by reflection from the view or from the media service, and every request the app makes is
 * read back from host.server.received. The media service has to be built and registered through
 * mediaService before launch, so that the app's bind reaches that instance. Timed behaviour is
 * driven by advancing the main looper's clock, either by fixed amounts or through waitFor.
 */
package app.content

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import app.main.StringIds
import app.main.ViewIds
import app.product.ProductHosts
import app.route.TileRouteTest
import app.start.AppHost
import app.start.MainScreenTest
import audio.record.manager.core.RecordHelper
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Service.mediaplayer.MediaPlayerService
import ir.braderio.teentaak.View.Fragment.Content.LiveFragment
import ir.braderio.teentaak.View.Fragment.Content.LiveVideoFragment
import ir.braderio.teentaak.View.Fragment.Content.Live.LivePlayerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.net.URI
import java.nio.file.Files
import java.time.Duration

/** Live streams: video, video with a voice clip sent back, and audio through the media service. */
@RunWith(RobolectricTestRunner::class)
class LiveTest {

    @Test
    fun liveVideoTilePlaysTheStream() {
        // Tile 1 is the live video; the app stores to external storage, so that permission is
        // granted before launch.
        TileRouteTest.loggedInHost("content-live").use { host ->
            shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            host.launch()
            TileRouteTest.tapTile(host, 1)
            assertTrue(MainScreenTest.shown(host) is LiveVideoFragment)
            val view = host.view<PlayerView>(ViewIds.live_ziarat_full)
            // The full-screen player is shown without playback controls.
            assertEquals(false, view.useController)
            assertPlays(view, link(host, "live/cam.m3u8"))
        }
    }

    @Test
    fun liveShowRecordsAVoiceClipOfAtMost20SecondsAndSendsIt() {
        TileRouteTest.loggedInHost("content-live").use { host ->
            shadowOf(host.app).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO
            )
            host.launch()
            TileRouteTest.tapTile(host, 2)
            assertTrue(MainScreenTest.shown(host) is LiveFragment)
            // The show plays its own stream link, and the recording limit reads as 20 seconds
            // before anything is recorded.
            assertPlays(host.view(ViewIds.live_ziarat), link(host, "live/show.m3u8"))
            assertEquals("00:20", host.view<TextView>(ViewIds.chronometer_limit).text.toString())

            host.click(ViewIds.record_button)
            // Must follow the record click: speak reads the file the just-started recording writes
            // to.
            val clip = speak()
            // 20 s on, the recording ends by itself and the clip goes to the server.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19))
            assertTrue(host.server.received.none { it.path == "steps/save-voice" })
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            host.settle()
            val sent = host.server.received.single { it.path == "steps/save-voice" }
            assertTrue(sent.body.contains("name=\"voice\""))
            assertTrue(sent.body.contains("name=\"file\"; filename=\"${clip.name}\""))
            // A substring check: the 4000 x's written by speak hold any run of 2000, so this shows
            // the clip's content is in the multipart body.
            assertTrue(sent.body.contains("x".repeat(2000)))
            assertTrue(host.screen().contains(host.app.getString(StringIds.msg_send_voice_success)))
        }
    }

    @Test
    fun voiceClipStoppedEarlyIsSentAndRefusedPermissionRecordsNothing() {
        // No permissions are granted here, so the first record tap has to ask for them.
        TileRouteTest.loggedInHost("content-live").use { host ->
            host.launch()
            TileRouteTest.tapTile(host, 2)
            // Without the permissions the app asks first; cancelling records nothing.
            host.click(ViewIds.record_button)
            val ask = ShadowDialog.getLatestDialog() as android.app.AlertDialog
            ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick()
            host.settle()
            // A null recorder on the RecordHelper singleton means no recording was started.
            assertEquals(null, ReflectionHelpers.getField<Any?>(RecordHelper.getInstance(), "recorder"))

            shadowOf(host.app).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO
            )
            // With permissions granted, the same tap now starts a recording.
            host.click(ViewIds.record_button)
            val clip = speak()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
            // A second tap 5 s in, well before the 20 s limit, stops the recording, and the clip
            // is sent at once without a looper advance.
            host.click(ViewIds.record_button)
            val sent = host.server.received.single { it.path == "steps/save-voice" }
            assertTrue(sent.body.contains("filename=\"${clip.name}\""))
        }
    }

    @Test
    fun liveAudioTileHandsTheStreamToTheMediaService() {
        TileRouteTest.loggedInHost("content-live").use { host ->
            val service = mediaService(host)
            host.launch()
            TileRouteTest.tapTile(host, 3)
            assertTrue(MainScreenTest.shown(host) is LivePlayerFragment)
            assertEquals("Radio", host.view<TextView>(ViewIds.tv_live_title).text.toString())
            // The service's player, read by reflection, holds the stream as its current item.
            val player = ReflectionHelpers.getField<SimpleExoPlayer>(service, "exoPlayer")
            assertEquals(link(host, "radio/live.mp3"), player.currentMediaItem!!.playbackProperties!!.uri.toString())
            // The stream is fetched from the server; it has none, and the player's error shows.
            waitFor { host.server.received.any { it.path == "radio/live.mp3" } && ShadowToast.getLatestToast() != null }
            assertEquals(host.app.getString(ir.braderio.teentaak.R.string.error_occurred), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun liveAudioPlaysPausesAndSeeks() {
        // The server's stream: a 12 s WAV (its bytes all below 0x80, so served intact as text).
        val dir = Files.createTempDirectory("live").toFile()
        // The fixture tree is copied so that writing the WAV leaves the shared fixtures as they
        // are.
        File("src/test/resources/server/content-live").copyRecursively(dir)
        // Written as the GET answer for radio/live.mp3, 12 s long.
        ProductHosts.wav(File(dir, "radio/live.mp3/GET.json"), 12)
        MainScreenTest.loggedInHost(dir).use { host ->
            val player = mediaService(host)
            host.launch()
            TileRouteTest.tapTile(host, 3)
            val bar = host.view<SeekBar>(ViewIds.sb_live_progress)
            val button = host.view<View>(ViewIds.img_live_play)
            // The bar counts whole seconds, so a 12 s stream gives max 12; the assert repeats the
            // check because waitFor gives up without failing.
            waitFor { bar.max == 12 }
            assertEquals(12, bar.max)
            // While playing, the button's tag reads "puase".
            assertEquals("puase", button.tag)
            val exo = ReflectionHelpers.getField<SimpleExoPlayer>(player, "exoPlayer")
            assertTrue(exo.playWhenReady)
            waitFor { bar.progress >= 2 }
            // The time label shows the bar's seconds as milliseconds through AgeFormatter;
            // progress 3 is formatted from 3000 ms.
            assertEquals(AgeFormatter.formatTime(bar.progress * 1000L), host.view<TextView>(ViewIds.tv_live_time).text.toString())
            // Paused: the player and the bar hold their place; a seek moves both; played again.
            host.click(ViewIds.img_live_play)
            assertEquals("play", button.tag)
            assertFalse(exo.playWhenReady)
            // Position and progress are captured together and compared after 2 s of clock, so any
            // movement while paused fails.
            val at = exo.currentPosition to bar.progress
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals(at, exo.currentPosition to bar.progress)
            bar.progress = 6
            // Setting progress from code does not count as a user change, so the listener is
            // called directly with fromUser true, as a drag would; 6 on the bar is 6000 ms in the
            // player.
            shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 6, true)
            waitFor { exo.currentPosition == 6000L }
            assertEquals(6000L, exo.currentPosition)
            host.click(ViewIds.img_live_play)
            assertEquals("puase", button.tag)
            assertTrue(exo.playWhenReady)
            waitFor { bar.progress >= 7 }
            assertTrue(bar.progress >= 7)
        }
        // The temp copy is removed once the host is closed.
        dir.deleteRecursively()
    }

    /** The phone is idle (no caller: an empty number, as Android reports); the media service bound as Android binds it. */
    private fun mediaService(host: AppHost): MediaPlayerService {
        ReflectionHelpers.setField(shadowOf(host.app.getSystemService(TelephonyManager::class.java)), "incomingPhoneNumber", "")
        val service = Robolectric.buildService(MediaPlayerService::class.java).create().get()
        // Registers the service's binder for its component, so a bindService from the app gets
        // this instance and not a new one.
        shadowOf(host.app).setComponentNameAndServiceForBindService(
            ComponentName(host.app, MediaPlayerService::class.java), service.onBind(Intent())
        )
        return service
    }

    private fun link(host: AppHost, path: String) = "http://localhost:${URI(host.server.baseUrl).port}/$path"

    private fun assertPlays(view: PlayerView, link: String) {
        // Fails if the view's player is not a SimpleExoPlayer or has no current media item.
        val player = view.player as SimpleExoPlayer
        assertEquals(link, player.currentMediaItem!!.playbackProperties!!.uri.toString())
        assertTrue(player.playWhenReady)
    }

    /** The microphone's part: the running recording's file gets its sound. */
    private fun speak(): File {
        // The RecordHelper singleton's file for the running recording.
        val clip = ReflectionHelpers.getField<File>(RecordHelper.getInstance(), "file")
        clip.writeText("x".repeat(4000))
        return clip
    }

    /** Lets the clock run a second at a time (the player retries a failed load after a pause). */
    private fun waitFor(done: () -> Boolean) {
        // At most 60 simulated seconds; it returns quietly on timeout, so callers assert again
        // afterwards.
        repeat(60) {
            if (done()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // The real pause lets the player's background threads run between clock steps.
            Thread.sleep(50)
        }
    }
}
