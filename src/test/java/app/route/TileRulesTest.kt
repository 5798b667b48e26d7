/*
 * Uses the route-rules home page to check what the router does before running a tile's event:
 * tiles 0 and 1 do nothing, tile 2 needs a stored profile, and tile 3 needs a subscription. Each
 * blocked tap leaves the same home fragment showing and never requests news/list; changing prefs
 * mid-test then lets the same tap through. Later steps in a test depend on the earlier ones, for
 * example back() after a blocked tap returns to home before the next tap.
 */
package app.route

import app.main.StringIds
import app.prefs.SessionPrefs
import app.prefs.UserPrefs
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Content.News.NewsFragment
import ir.braderio.teentaak.View.Fragment.Oauth.login.LoginFragment
import ir.braderio.teentaak.View.Fragment.Oauth.voucher.VoucherFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * The checks the router makes before a tile's event (server/route-rules: news tiles, not
 * clickable; is_free 2; need_profile; not free). The stand-in's profile is not subscribed.
 */
@RunWith(RobolectricTestRunner::class)
class TileRulesTest {

    @Test
    fun tilesNotClickableOrOfNoKnownPriceDoNothing() {
        TileRouteTest.loggedInHost("route-rules").use { host ->
            host.launch()
            val home = MainScreenTest.shown(host)
            TileRouteTest.tapTile(host, 0)
            TileRouteTest.tapTile(host, 1)
            // assertSame: no screen was pushed, so the home instance is still the one shown.
            assertSame(home, MainScreenTest.shown(host))
            // Neither tap may raise any dialog.
            assertEquals(null, ShadowDialog.getLatestDialog())
            assertFalse(host.server.received.any { it.path == "news/list" })
        }
    }

    @Test
    fun needProfileAsksForAProfileUntilOneIsStored() {
        TileRouteTest.loggedInHost("route-rules").use { host ->
            host.launch()
            val home = MainScreenTest.shown(host)
            TileRouteTest.tapTile(host, 2)
            assertSame(home, MainScreenTest.shown(host))
            // Without a profile the tap raises a dialog, and the home stays unchanged.
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            assertTrue(host.screen().contains(host.app.getString(StringIds.need_profile)))
            assertFalse(host.server.received.any { it.path == "news/list" })
            // The dialog is closed before the prefs change, so the next tap starts with no dialog
            // on top.
            ShadowDialog.getLatestDialog().dismiss()

            // The profile a login stores (grade, gender, province).
            UserPrefs.setGradeId("3", host.app)
            UserPrefs.setGenderId("1", host.app)
            UserPrefs.setProvinceId("8", host.app)
            // Grade, gender and province are all set at this point, and the same tap now opens the
            // news screen.
            TileRouteTest.tapTile(host, 2)
            assertTrue(MainScreenTest.shown(host) is NewsFragment)
        }
    }

    @Test
    fun aTileNotFreeOpensTheSubscriptionCheckUntilSubscribed() {
        TileRouteTest.loggedInHost("route-rules").use { host ->
            host.launch()
            // The test starts unsubscribed, which is what sends tile 3 to the voucher screen.
            assertFalse(SessionPrefs.isCheckSimple(host.app))
            TileRouteTest.tapTile(host, 3)
            assertTrue(MainScreenTest.shown(host) is VoucherFragment)
            // The voucher screen is titled with the login string, not the tile's title.
            assertEquals(host.app.getString(StringIds.login), MainScreenTest.title(host))
            assertFalse(host.server.received.any { it.path == "news/list" })
            host.back()

            // An operator's (TCI) line gets the login screen instead.
            SessionPrefs.setTci(true, host.app)
            // With the flag from setTci set, the same tap opens LoginFragment instead of
            // VoucherFragment.
            TileRouteTest.tapTile(host, 3)
            assertTrue(MainScreenTest.shown(host) is LoginFragment)
            assertFalse(host.server.received.any { it.path == "news/list" })
            host.back()

            // Subscribed (set here by the test): the tile's screen opens.
            SessionPrefs.setCheckSimple(true, host.app)
            // Once subscribed, the tap opens news titled with the tile's own title "Rule 3".
            TileRouteTest.tapTile(host, 3)
            assertTrue(MainScreenTest.shown(host) is NewsFragment)
            assertEquals("Rule 3", MainScreenTest.title(host))
        }
    }
}
