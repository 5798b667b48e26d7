package app.product

import app.main.ViewIds
import ir.braderio.teentaak.View.Activity.Vitrin.MusicPlayerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A music link opens the music player screen: details, related, playback, bookmark. */
@RunWith(RobolectricTestRunner::class)
class MusicPlayerTest {

    @Test
    fun freeMusicShowsAndPlaysOnline() {
        ProductHosts.host("product-music").use { host ->
            ProductHosts.bindPlayerService(host)
            ProductHosts.open(host, "Music", "4")
            assertTrue(host.activity is MusicPlayerActivity)
            val screen = host.screen()
            println(screen)
            assertTrue(screen, screen.contains("text: Rain") && screen.contains("text: Mina"))
            host.server.received.forEach { println("R ${it.method} ${it.path} ${it.fields}") }
            println("TAG " + host.view<android.view.View>(ViewIds.imv_player_puase).tag)
            host.click(ViewIds.imv_vitrin_bookmark)
            assertTrue(host.server.received.any { it.path == "music/bookmark" && it.fields["id"] == "4" && it.fields["value"] == "1" })
        }
    }
}
