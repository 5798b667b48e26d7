/*
 * Drives the app on the product-video server data through a ProductHosts host, opening a video
 * product by type and id and checking the detail screen, the player activity it starts and the
 * requests the server logged. Three paths are covered: a free video played online, a video file
 * already on disk played offline, and a paid video bought through the wallet's confirm dialog.
 * Each test opens its host with `use`, so the host is closed even when an assertion fails, and
 * reads the player through the PlayerView that the started activity holds.
 */
package app.product

import android.content.pm.ActivityInfo
import android.view.View
import app.main.StringIds
import app.main.ViewIds
import app.settings.getVideoFile
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.View.Activity.VideoPlayerActivity
import ir.braderio.teentaak.View.Activity.Vitrin.VideoDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A video link opens the video's detail; playing it online, buying it by wallet. */
@RunWith(RobolectricTestRunner::class)
class VideoDetailTest {

    @Test
    fun freeVideoPlaysOnlineInThePlayer() {
        ProductHosts.host("product-video").use { host ->
            ProductHosts.open(host, "Video", "2")
            assertTrue(host.activity is VideoDetailActivity)
            val screen = host.screen()
            // The whole screen dump is the assertion's message, so a failure prints what was
            // actually shown.
            assertTrue(screen, screen.contains("text: Reef") && screen.contains("list rc_media_video_tag: 1 items"))
            assertEquals(host.app.getString(StringIds.free), ProductHosts.text(host, ViewIds.tv_price_video))
            host.click(ViewIds.imv_vitrin_bookmark)
            // The bookmark tap must post id 2 (the product opened) with value 1.
            assertTrue(host.server.received.any { it.path == "video/bookmark" && it.fields["id"] == "2" && it.fields["value"] == "1" })
            host.click(ViewIds.btn_video_play)
            assertTrue(host.activity is VideoPlayerActivity)
            // For online play, key_data carries the full address, the server's base URL followed
            // by the file path.
            assertEquals(host.server.baseUrl + "v/reef.mp4", host.activity!!.intent.getStringExtra("key_data"))
            assertEquals(1, host.activity!!.intent.getIntExtra("key_id", 0))
            // the player is given the video's address and fetches it from the server
            val player = host.view<PlayerView>(ViewIds.mSimpleExoPlayerView).player!!
            assertEquals(host.server.baseUrl + "v/reef.mp4", player.currentMediaItem!!.playbackProperties!!.uri.toString())
            // The player loads in the background, so the test waits until the server has logged a
            // request for the file before asserting it.
            ProductHosts.await(host) { host.server.received.any { it.path == "v/reef.mp4" } }
            assertTrue(host.server.received.any { it.path == "v/reef.mp4" })
            // Recreated, as the turn to landscape does, it goes on from where it was (the
            // server has no such video, so the player stays where it was put).
            val second = Robolectric.buildActivity(VideoPlayerActivity::class.java, host.activity!!.intent).setup()
            // A second activity is built from the same intent and moved to 2000 ms before being
            // recreated.
            second.get().findViewById<PlayerView>(ViewIds.mSimpleExoPlayerView).player!!.seekTo(2000)
            val again = second.recreate().get()
            // After recreate the new instance must report the same 2000 ms position, not zero.
            assertEquals(2000L, again.findViewById<PlayerView>(ViewIds.mSimpleExoPlayerView).player!!.currentPosition)
            // still full screen, so a tap on the button leaves it
            again.findViewById<View>(ViewIds.fullscreen_button).performClick()
            // The fullscreen button on the recreated instance must switch the requested
            // orientation back to sensor portrait.
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, again.requestedOrientation)
        }
    }

    @Test
    fun downloadedVideoIsDecryptedAndPlayedOffline() {
        ProductHosts.host("product-video").use { host ->
            ProductHosts.wav(getVideoFile("Reef", ".mp4?secure=true"), 3, DataLoader.getInstance().getKey())
            // The file written just above, under the name getVideoFile gives for this title,
            // exists before the product opens, so the detail screen sees a local copy.
            ProductHosts.open(host, "Video", "2")
            assertEquals(host.app.getString(StringIds.offline_play), ProductHosts.text(host, ViewIds.btn_video_play))
            host.click(ViewIds.btn_video_play)
            assertTrue(host.activity is VideoPlayerActivity)
            // Offline, key_data holds the title rather than an address, and key_id is 2.
            assertEquals("Reef" to 2, host.activity!!.intent.getStringExtra("key_data") to host.activity!!.intent.getIntExtra("key_id", 0))
            // the decrypted file reads as 3 s of sound
            val player = host.view<PlayerView>(ViewIds.mSimpleExoPlayerView).player!!
            ProductHosts.await(host) { player.playbackState == Player.STATE_READY }
            // 3000 ms matches the 3 passed when the file was written, so the player read the whole
            // file after decrypting it.
            assertEquals(3000L, player.duration)
        }
    }

    @Test
    fun paidVideoIsBoughtByWallet() {
        ProductHosts.host("product-video").use { host ->
            ProductHosts.open(host, "Video", "12")
            // Product 12 is not free, so the play button shows the buy label instead.
            assertEquals(host.app.getString(StringIds.buy), ProductHosts.text(host, ViewIds.btn_video_play))
            host.click(ViewIds.btn_video_play)
            ProductHosts.tapDialog(host, host.app.getString(StringIds.yes))
            val reduce = host.server.received.single { it.path == "wallet/reduce" }
            // The wallet request names the product and its type; the type is sent as the string
            // "3".
            assertEquals("12" to "3", reduce.fields["product"] to reduce.fields["product_type"])
            // paid: the player starts on the video's address
            assertTrue(host.started.contains(VideoPlayerActivity::class.java.name))
        }
    }
}
