package app.product

import app.main.StringIds
import app.main.ViewIds
import ir.braderio.teentaak.View.Activity.VideoPlayerActivity
import ir.braderio.teentaak.View.Activity.Vitrin.VideoDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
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
            println(screen)
            assertTrue(screen, screen.contains("text: Reef") && screen.contains("list rc_media_video_tag: 1 items"))
            assertEquals(host.app.getString(StringIds.free), ProductHosts.text(host, ViewIds.tv_price_video))
            host.click(ViewIds.imv_vitrin_bookmark)
            assertTrue(host.server.received.any { it.path == "video/bookmark" && it.fields["id"] == "2" && it.fields["value"] == "1" })
            host.click(ViewIds.btn_video_play)
            assertTrue(host.activity is VideoPlayerActivity)
            assertEquals(host.server.baseUrl + "v/reef.mp4", host.activity!!.intent.getStringExtra("key_data"))
            assertEquals(1, host.activity!!.intent.getIntExtra("key_id", 0))
            println(host.screen())
        }
    }

    @Test
    fun paidVideoIsBoughtByWallet() {
        ProductHosts.host("product-video").use { host ->
            ProductHosts.open(host, "Video", "12")
            assertEquals(host.app.getString(StringIds.buy), ProductHosts.text(host, ViewIds.btn_video_play))
            host.click(ViewIds.btn_video_play)
            ProductHosts.tapDialog(host, host.app.getString(StringIds.yes))
            val reduce = host.server.received.single { it.path == "wallet/reduce" }
            println("REDUCE " + reduce.body)
            println(host.screen())
        }
    }
}
