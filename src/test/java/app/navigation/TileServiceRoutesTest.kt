package app.navigation

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.home.HomeFragment
import app.main.ViewIds
import app.start.AppHost
import app.start.MainScreenTest
import ir.braderio.teentaak.Controller.Service.mediaplayer.MediaPlayerService
import ir.braderio.teentaak.View.Activity.AdvanceLinkActivity
import ir.braderio.teentaak.View.Activity.MapActivity
import ir.braderio.teentaak.View.Fragment.Content.CategoryFragment
import ir.braderio.teentaak.View.Fragment.Content.DetailFragment
import ir.braderio.teentaak.View.Fragment.Content.Download.DownloadFragment
import ir.braderio.teentaak.View.Fragment.Content.Health.VowFragment
import ir.braderio.teentaak.View.Fragment.Content.LiveFragment
import ir.braderio.teentaak.View.Fragment.Content.LiveVideoFragment
import ir.braderio.teentaak.View.Fragment.Content.Mokeb.MokebListFragment
import ir.braderio.teentaak.View.Fragment.Content.QRCode.QrCodeServiceFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.CategoryServiceFragment
import ir.braderio.teentaak.View.Fragment.Content.Status.StatusFragment
import ir.braderio.teentaak.View.Fragment.Content.competition.CompetitionFragment
import ir.braderio.teentaak.View.Fragment.Content.Live.LivePlayerFragment
import ir.braderio.teentaak.View.Fragment.Content.Translate.TranslateFragment
import ir.braderio.teentaak.View.Fragment.Content.result.InviteFragment
import ir.braderio.teentaak.View.Fragment.Oauth.NewAccount.NewAccountRegisterFragment
import ir.norsabex.lib.View.BottomDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * The home grid's free, clickable tiles of the service, banner, page, live and keyword events
 * (src/test/resources/server/tile-service-routes, app/pages?id=0: four one-cell tiles a row): each tap
 * opens its screen in the main container or starts its activity, and back returns to the grid.
 */
@RunWith(RobolectricTestRunner::class)
class TileServiceRoutesTest {

    @Test
    fun eventTilesOpenTheirScreens() {
        walk { host, main, home ->
            fun opens(index: Int, screen: Class<*>) {
                tap(host, main, index)
                val shown = shown(main)!!
                assertEquals("tile $index", screen, shown.javaClass)
                assertNotSame(home, shown)
                back(host, main, home)
            }
            opens(0, CategoryFragment::class.java)          // formbuilder: its link fetched first
            assertTrue(host.server.received.any { it.path == "formbuilder/getlink" && it.fields["key"] == "f1" })
            opens(1, QrCodeServiceFragment::class.java)     // service, qr_code 10
            startsActivity(host, main, home, 2, AdvanceLinkActivity::class.java.name)  // service
            assertTrue(host.server.received.any { it.path == "provider-service/list" && it.fields["id"] == "5" })
            opens(3, HomeFragment::class.java)              // banners, connect page
            assertTrue(host.server.received.any { it.path == "app/pages" && it.fields["id"] == "50" })
            opens(4, CategoryFragment::class.java)          // banners, connect link
            opens(5, CategoryServiceFragment::class.java)   // service_market, by the tile's id
            assertTrue(host.server.received.any { it.path == "service-market/list" && it.fields["tile_id"] == "105" })
            opens(16, LiveFragment::class.java)             // link, audioVideoLive
            opens(17, LiveVideoFragment::class.java)        // link, liveStreamVideo
            // Android binds the audio player's service for the live audio screen; with no call, its
            // phone listener hears an idle state and an empty number (Robolectric's stand-in phone
            // would give a null number, which Android never passes).
            ReflectionHelpers.setField(
                shadowOf(host.app.getSystemService(TelephonyManager::class.java)), "incomingPhoneNumber", "",
            )
            val player = Robolectric.setupService(MediaPlayerService::class.java)
            shadowOf(host.app).setComponentNameAndServiceForBindService(
                ComponentName(host.app, MediaPlayerService::class.java),
                player.onBind(Intent(host.app, MediaPlayerService::class.java)),
            )
            opens(18, LivePlayerFragment::class.java)       // link, liveStreamAudio
            opens(19, HomeFragment::class.java)             // simple: the page it names
            assertTrue(host.server.received.any { it.path == "app/pages" && it.fields["id"] == "60" })
            opens(20, CompetitionFragment::class.java)      // competition
            opens(21, DetailFragment::class.java)           // lottery
        }
    }

    @Test
    fun backToATilesPageShowsItsGridWhoseTilesOpenAgain() {
        walk { host, main, _ ->
            tap(host, main, 19)
            val page = shown(main)!!
            repeat(2) {
                tap(host, main, 0)
                assertEquals(QrCodeServiceFragment::class.java, shown(main)!!.javaClass)
                back(host, main, page)
            }
        }
    }

    @Test
    fun keywordTilesOpenTheirScreens() {
        walk { host, main, home ->
            fun opens(index: Int, screen: Class<*>) {
                tap(host, main, index)
                assertEquals("tile $index", screen, shown(main)!!.javaClass)
                back(host, main, home)
            }
            startsActivity(host, main, home, 6, MapActivity::class.java.name)
            opens(7, MokebListFragment::class.java)
            opens(8, TranslateFragment::class.java)
            opens(9, StatusFragment::class.java)
            opens(10, NewAccountRegisterFragment::class.java)
            opens(11, VowFragment::class.java)
            opens(12, DownloadFragment::class.java)
            // inviteFriends: the server's invitation text goes to the system's share sheet.
            val shared = tap(host, main, 13, share = true)
            assertTrue(host.server.received.any { it.path == "user/generate-reagent" })
            val send = shared!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals("Join me: code U7", send.getStringExtra(Intent.EXTRA_TEXT))
            assertSame(home, shown(main))
            // inviteCode: a sheet asks for the friend's code.
            tap(host, main, 14)
            val sheet = ShadowDialog.getLatestDialog()
            assertTrue(sheet is BottomDialog && sheet.isShowing)
            sheet.dismiss()
            assertSame(home, shown(main))
            opens(15, InviteFragment::class.java)
            assertTrue(host.server.received.any { it.path == "user/introduced" })
        }
    }

    @Test
    fun refusedFormEmptyBannerAndUnknownEventOpenNothing() {
        walk { host, main, home ->
            // The server refuses the form: its message shows and no screen opens.
            tap(host, main, 22)
            assertTrue(host.server.received.any { it.path == "formbuilder/getlink" && it.fields["key"] == "f2" })
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            assertTrue(texts(dialog.window!!.decorView).contains("Form closed"))
            dialog.dismiss()
            assertSame(home, shown(main))
            // A banners tile with no banner, and an event no branch names, leave the grid.
            val started = host.started.size
            tap(host, main, 23)
            tap(host, main, 24)
            assertSame(home, shown(main))
            assertEquals(started, host.started.size)
        }
    }

    private fun walk(body: (AppHost, AppCompatActivity, Fragment) -> Unit) {
        val host = MainScreenTest.loggedInHost(File("src/test/resources/server/tile-service-routes"))
        // The user has allowed the camera, microphone, phone and contacts the screens ask for.
        shadowOf(host.app).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
        )
        host.use {
            val main = host.launch() as AppCompatActivity
            val home = shown(main)!!
            assertTrue(home is HomeFragment)
            body(host, main, home)
        }
    }

    private fun startsActivity(host: AppHost, main: AppCompatActivity, home: Fragment, index: Int, name: String) {
        val before = host.started.size
        tap(host, main, index)
        assertEquals("tile $index", listOf(name), host.started.drop(before))
        host.activity!!.onBackPressed()
        host.settle()
        assertTrue(host.activity!!.isFinishing)
        assertSame(home, shown(main))
    }

    private fun back(host: AppHost, main: AppCompatActivity, home: Fragment) {
        main.onBackPressed()
        host.settle()
        assertSame(home, shown(main))
    }

    private fun shown(main: AppCompatActivity): Fragment? =
        main.supportFragmentManager.fragments.lastOrNull { it.id == ViewIds.main_container && it.isVisible }

    /**
     * Taps the home grid's tile [index], scrolling its row into view, then settles. With [share],
     * waits for the share sheet the app asks for and takes it (it is the system's, not started).
     */
    private fun tap(host: AppHost, main: AppCompatActivity, index: Int, share: Boolean = false): Intent? {
        val grid = shown(main)!!.requireView().findViewById<RecyclerView>(ViewIds.gridList)
        grid.scrollToPosition(index / 4)
        host.settle()
        val row = grid.findViewHolderForAdapterPosition(index / 4)!!.itemView as ViewGroup
        row.getChildAt(index % 4).performClick()
        var sheet: Intent? = null
        for (i in 0 until 200) {
            if (!share) break
            shadowOf(Looper.getMainLooper()).idle()
            if (shadowOf(host.app).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER) {
                sheet = shadowOf(host.app).nextStartedActivity
                break
            }
            Thread.sleep(25)
        }
        host.settle()
        return sheet
    }

    private fun texts(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).joinToString("\n") { texts(view.getChildAt(it)) }
        else -> ""
    }
}
