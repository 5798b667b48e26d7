/*
 * Exercises the settings tab of a logged-in app against the server's recorded answers. The tests
 * cover the loaded profile, switching to and deleting the second linked account, logout, developer
 * mode's base URL, and the links to other screens. Each test launches, opens the tab and acts
 * through clicks and dialogs. It then checks stored prefs, the requests the server received, and
 * which activity or fragment is shown. Confirmation dialogs are answered with their negative
 * button, the one that goes ahead. Developer mode's save ends with a process exit, which NoExit
 * turns into an exception so the test can continue.
 */
package app.settings

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import app.main.StringIds
import app.main.ViewIds
import app.prefs.GeneralPrefs
import app.prefs.SessionPrefs
import app.prefs.UserPrefs
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Activity.SplashActivityDef
import ir.braderio.teentaak.View.Fragment.Content.QRCode.QrCodeFragment
import ir.braderio.teentaak.View.Fragment.Content.Scores.ScoreFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.MyBookmarkServicesFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.MyServicesFragment
import ir.braderio.teentaak.View.Fragment.Content.WalletChargeFragment
import ir.braderio.teentaak.View.Fragment.Drawer.ContactAboutFragment
import ir.braderio.teentaak.View.Fragment.Oauth.NewAccount.NewAccountRegisterFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import settings.ui.SettingsFragment
import java.security.Permission

/** The settings tab: the user and linked accounts, switching, deleting, logout, developer mode, links. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Test
    fun settingsTabShowsTheUserBalanceRankAndLinkedAccounts() {
        settingsHost().use { host ->
            host.launch()
            host.click(ViewIds.tabSettings)
            assertTrue(MainScreenTest.shown(host) is SettingsFragment)
            val screen = host.screen()
            assertTrue(screen, screen.contains("text: Sara\n"))
            assertTrue(screen, screen.contains("text: 120\n"))
            assertTrue(screen, screen.contains("text: 5000\n"))
            assertTrue(screen, screen.contains("list rc_account: 2 items"))
            // Opening the tab reloads the profile with skipWallet "0", so the balance shown comes
            // from the same request.
            assertTrue(host.server.received.any { it.path == "user/getprofile" && it.fields["skipWallet"] == "0" })
        }
    }

    @Test
    fun switchingToALinkedAccountSavesItsTokensAndReloadsTheUser() {
        settingsHost().use { host ->
            host.launch()
            host.click(ViewIds.tabSettings)
            // Counting profile loads before the switch lets the last check tell a reload after
            // switching apart from the tab's own load.
            val profilesBefore = host.server.received.count { it.path == "user/getprofile" }
            host.row(ViewIds.rc_account, 1).findViewById<View>(ViewIds.ll_account_item).performClick()
            host.settle()
            assertTrue(host.screen().contains(host.app.getString(StringIds.switch_account)))
            host.clickInDialog(ViewIds.lib_dialog_negative)
            // Both session tokens now hold the values the server gave for the linked account.
            assertEquals("child-token", SessionPrefs.getUserToken(host.app))
            assertEquals("child-refresh", SessionPrefs.getToken(host.app))
            assertTrue(host.server.received.count { it.path == "user/getprofile" } > profilesBefore)
        }
    }

    @Test
    fun deletingALinkedAccountAsksThenSendsItsId() {
        settingsHost().use { host ->
            host.launch()
            host.click(ViewIds.tabSettings)
            host.row(ViewIds.rc_account, 1).findViewById<View>(ViewIds.imv_account_delete).performClick()
            host.settle()
            assertTrue(host.screen().contains(host.app.getString(StringIds.delete_account)))
            host.clickInDialog(ViewIds.lib_dialog_negative)
            val delete = host.server.received.single { it.path == "user/delete-user" }
            assertEquals("DELETE", delete.method)
            // Row 1's account has id 8, sent as a field of a DELETE request.
            assertEquals("8", delete.fields["id"])
            // The settings screen rebuilds the activity after the loading step: it comes back on the settings tab.
            val main = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED).last() as AppCompatActivity
            // The last resumed activity must be a new instance, not the host's, and its visible
            // fragment the settings screen.
            assertTrue(main !== host.activity && main.supportFragmentManager.fragments.last { it.isVisible } is SettingsFragment)
        }
    }

    @Test
    fun logoutClearsTheStoredAccountAndRestartsToLogin() {
        settingsHost().use { host ->
            host.launch()
            host.click(ViewIds.tabSettings)
            host.click(ViewIds.ll_setting_exit)
            assertTrue(host.screen().contains(host.app.getString(StringIds.logout_from_account)))
            host.clickInDialog(ViewIds.lib_dialog_negative)
            // Logout empties both tokens and the login status, then starts SplashActivityDef,
            // whose screen shows the login phone field.
            assertEquals("", SessionPrefs.getUserToken(host.app))
            assertEquals("", SessionPrefs.getToken(host.app))
            assertEquals("", UserPrefs.getLoginStatus(host.app))
            assertEquals(SplashActivityDef::class.java.name, host.started.last())
            assertTrue(host.screen(), host.screen().contains("field: شماره همراه"))
        }
    }

    @Test
    fun developerModeSavesTheBaseUrlAndRestartsLoggedOut() {
        settingsHost().use { host ->
            host.launch()
            host.click(ViewIds.tabSettings)
            // Eight taps on the version text turn developer mode on, which shows the base URL row.
            repeat(8) { host.view<View>(ViewIds.tvVersion).performClick() }
            host.settle()
            assertTrue(SessionPrefs.isDeveloperMode(host.app))
            assertTrue(MainScreenTest.visible(host, ViewIds.ll_base_url))
            // Typing the server's own URL keeps the requests that follow pointed at the same test
            // server.
            host.type(ViewIds.et_base_url, host.server.baseUrl)
            // The save ends the process after scheduling the restart; here the exit is refused.
            System.setSecurityManager(NoExit)
            // The finally block removes NoExit even when the click throws, so no later test runs
            // with exits refused.
            try {
                host.click(ViewIds.btn_base_url)
            } finally {
                System.setSecurityManager(null)
            }
            // The save stores the URL, clears the session and login status, and restarts at
            // SplashActivityDef, as the checks below show.
            assertEquals(host.server.baseUrl, GeneralPrefs.getBaseUrl(host.app))
            assertEquals("", SessionPrefs.getUserToken(host.app))
            assertEquals("", UserPrefs.getLoginStatus(host.app))
            assertEquals(SplashActivityDef::class.java.name, host.started.last())
            assertTrue(host.screen(), host.screen().contains("field: شماره همراه"))
            // Developer mode is kept in prefs, so it is switched off again before the host closes.
            SessionPrefs.setDeveloperMode(false, host.app)
        }
    }

    @Test
    fun addAccountRowOpensTheAddAccountForm() {
        settingsHost().use { host ->
            host.launch()
            host.click(ViewIds.tabSettings)
            host.click(ViewIds.ll_add_new_account)
            assertTrue(MainScreenTest.shown(host) is NewAccountRegisterFragment)
        }
    }

    @Test
    fun theLinksOpenTheirScreens() {
        settingsHost().use { host ->
            host.launch()
            host.click(ViewIds.tabSettings)
            // Each pair is a link and the fragment class it must show. About and call-me both lead
            // to ContactAboutFragment.
            val links = listOf(
                ViewIds.ll_setting_about to ContactAboutFragment::class.java,
                ViewIds.ll_setting_call_me to ContactAboutFragment::class.java,
                ViewIds.ll_setting_my_service to MyServicesFragment::class.java,
                ViewIds.ll_setting_my_fav to MyBookmarkServicesFragment::class.java,
                ViewIds.ll_setting_qr_code to QrCodeFragment::class.java,
                ViewIds.ll_score to ScoreFragment::class.java,
                ViewIds.ll_wallet to WalletChargeFragment::class.java,
            )
            // Click, check the exact class, go back, then check settings is shown again, so every
            // link is tried from the settings screen.
            for ((link, screen) in links) {
                host.click(link)
                assertEquals(screen, MainScreenTest.shown(host)!!.javaClass)
                host.back()
                assertTrue(MainScreenTest.shown(host) is SettingsFragment)
            }
            // Invite asks the server for the user's invitation text to share.
            host.click(ViewIds.ll_setting_invite)
            // Only the request is checked for invite; no screen is asserted.
            assertTrue(host.server.received.any { it.path == "user/generate-reagent" })
        }
    }

    /**
     * Lets every permission check pass so that only exit is refused. checkExit throws
     * SecurityException carrying the status, which ends the save's click instead of the JVM.
     */
    private object NoExit : SecurityManager() {
        override fun checkPermission(perm: Permission) {}
        override fun checkPermission(perm: Permission, context: Any?) {}
        override fun checkExit(status: Int) = throw SecurityException("exit($status)")
    }
}
