/*
 * Tests the logged-in main screen on a host whose prefs are written as a login leaves them, so the
 * launch skips the login. MainScreenTest's companion holds the helpers that MainTabsTest,
 * FlavourStartTest and the store tests reuse: the prefilled host, the visible fragment in the main
 * container, the selected bottom-bar tab, the toolbar title and a view's visibility. MainTabsTest
 * clicks through the tabs and the back stack. FlavourStartTest repeats the start under
 * ApplicationConfig. It saves the shared config once before the class and restores it after its
 * test.
 */
package app.start

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.home.HomeFragment
import app.main.StringIds
import app.main.ViewIds
import app.model.types.EventType
import app.navigation.support.NotificationsFragment
import app.prefs.SessionPrefs
import app.prefs.UserPrefs
import app.navigation.DeepLinkTest
import ir.braderio.teentaak.View.Activity.MainActivityBase
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.MyServicesFragment
import ir.daan.app.R
import ir.norsabex.apps.ApplicationConfig
import ir.braderio.teentaak.View.Fragment.Content.plain.StaticContentFragment
import ir.norsabex.lib.View.Bottom.BottomBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import settings.ui.SettingsFragment
import java.io.File

/** A logged-in start (the prefs as the login leaves them) skips the login and opens the home tab. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    @Test
    fun loggedInStartOpensTheHomeTab() {
        loggedInHost().use { host ->
            host.launch()
            assertTrue(host.activity is MainActivityBase)
            assertTrue(shown(host) is HomeFragment)
            assertEquals(ViewIds.tabHome, selectedTab(host))
            assertEquals(host.app.getString(StringIds.titleHome), title(host))
            assertTrue(host.screen().contains("list gridList: 1 items"))
            // The home tab asks for page id 0; the category tab later asks for page id 823 through
            // the same path.
            assertTrue(host.server.received.any { it.path == "app/pages" && it.fields["id"] == "0" })
            assertTrue(host.server.received.any { it.path == "user/getprofile" })
        }
    }

    companion object {
        /** A host on [dir] whose prefs hold what a login leaves: the tokens, intro done, user id, status. */
        fun loggedInHost(dir: File = File("src/test/resources/server/main-start")): AppHost {
            // The prefs are written before the caller calls launch, because the start reads them
            // to decide whether to skip the login. The host is returned unlaunched so that callers
            // can add more setup first.
            val host = AppHost(dir)
            SessionPrefs.setUserToken("user-token", host.app)
            SessionPrefs.setToken("refresh-token", host.app)
            SessionPrefs.setIntroCompleted(true, host.app)
            UserPrefs.setUserId(7, host.app)
            UserPrefs.setLoginStatus(EventType.loginCompeleted.name, host.app)
            return host
        }

        /** The fragment the main screen's container shows. */
        fun shown(host: AppHost): Fragment? =
            (host.activity as AppCompatActivity).supportFragmentManager.fragments
                .lastOrNull { it.id == ViewIds.main_container && it.isVisible }

        fun selectedTab(host: AppHost): Int {
            val bar = host.view<BottomBar>(ViewIds.bottom_bar)
            // Takes the id of the bar's one selected direct child. single() fails if no child or
            // more than one child is selected, so this also checks that exactly one tab is
            // highlighted.
            return (0 until bar.childCount).map { bar.getChildAt(it) }.single { it.isSelected }.id
        }

        fun title(host: AppHost): String = host.view<TextView>(ViewIds.tv_toolbar_title).text.toString()

        /**
         * A view counts as shown only when it is VISIBLE; INVISIBLE and GONE both give false.
         */
        fun visible(host: AppHost, id: Int) = host.view<View>(id).visibility == View.VISIBLE
    }
}

/** The main screen's tabs: each tab's root, switching between them, back within a tab and out. */
@RunWith(RobolectricTestRunner::class)
class MainTabsTest {

    @Test
    fun eachTabShowsItsRootScreenAndToolbar() {
        MainScreenTest.loggedInHost().use { host ->
            host.launch()
            // Each triple is a tab id, its root fragment class and its toolbar title. The category
            // tab also uses HomeFragment, with a different page id. Home comes last, so the loop
            // ends on the tab the launch started on.
            val roots = listOf(
                Triple(ViewIds.tabSettings, SettingsFragment::class.java, StringIds.titleSettings),
                Triple(ViewIds.tabCategory, HomeFragment::class.java, StringIds.titleCategory),
                Triple(ViewIds.tabContent, StaticContentFragment::class.java, StringIds.titleContent),
                Triple(ViewIds.tabHome, HomeFragment::class.java, StringIds.titleHome),
            )
            for ((tab, root, title) in roots) {
                host.click(tab)
                assertEquals(root, MainScreenTest.shown(host)!!.javaClass)
                assertEquals(tab, MainScreenTest.selectedTab(host))
                assertEquals(host.app.getString(title), MainScreenTest.title(host))
                // Home's toolbar: notifications, home search and info; settings' the bookmarks.
                val home = tab == ViewIds.tabHome
                assertEquals(home, MainScreenTest.visible(host, ViewIds.imv_notifications))
                assertEquals(home, MainScreenTest.visible(host, ViewIds.imv_home_search))
                assertEquals(home, MainScreenTest.visible(host, ViewIds.imv_info))
                assertEquals(tab == ViewIds.tabSettings, MainScreenTest.visible(host, ViewIds.imv_bookmark))
                // No tab root shows the back button.
                assertFalse(MainScreenTest.visible(host, ViewIds.imv_back))
            }
            // The category tab's root is the category page.
            assertTrue(host.server.received.any { it.path == "app/pages" && it.fields["id"] == "823" })
        }
    }

    @Test
    fun backReturnsToTheTabRootThenTheEarlierTabThenLeavesTheApp() {
        MainScreenTest.loggedInHost().use { host ->
            host.launch()
            // Kept so that identity can be compared: back from notifications must return this same
            // instance, not a rebuilt one.
            val home = MainScreenTest.shown(host)
            host.click(ViewIds.imv_notifications)
            assertTrue(MainScreenTest.shown(host) is NotificationsFragment)
            assertEquals(host.app.getString(StringIds.notifications), MainScreenTest.title(host))
            host.back()
            assertSame(home, MainScreenTest.shown(host))
            assertEquals(host.app.getString(StringIds.titleHome), MainScreenTest.title(host))

            host.click(ViewIds.tabSettings)
            // Back on the settings root goes to the earlier tab instead of leaving the app.
            host.back()
            // The home root, removed when the settings tab was shown, is made again.
            assertSame(home!!.javaClass, MainScreenTest.shown(host)!!.javaClass)
            assertEquals(ViewIds.tabHome, MainScreenTest.selectedTab(host))
            assertFalse(host.activity!!.isFinishing)

            // Back on the home root with no earlier tab finishes the activity.
            host.back()
            assertTrue(host.activity!!.isFinishing)
        }
    }
}

/** The flavour's start (ApplicationConfig): its main action, MainTabs' three tabs, a link on its callback host. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ApplicationConfig::class)
class FlavourStartTest {

    @Test
    fun loggedInStartShowsTheThreeTabsAndALinkOnTheCallbackHostOpensItsItem() {
        try {
            // This folder serves both the start and the link's item, so one host covers the tabs
            // and the deep link.
            MainScreenTest.loggedInHost(File("src/test/resources/server/nav-deep-links")).use { host ->
                host.launch()
                assertTrue(host.activity is MainActivityBase)
                // Under this Application there are three tabs. The category tab's root is
                // MyServicesFragment, and the titles come from the flavour's own strings.
                val roots = listOf(
                    Triple(ViewIds.tabSettings, SettingsFragment::class.java, R.string.bb_setting),
                    Triple(ViewIds.tabCategory, MyServicesFragment::class.java, R.string.service_setting_my_service),
                    Triple(ViewIds.tabHome, HomeFragment::class.java, R.string.main_top_title),
                )
                for ((tab, root, title) in roots) {
                    host.click(tab)
                    assertEquals(root, MainScreenTest.shown(host)!!.javaClass)
                    assertEquals(host.app.getString(title), MainScreenTest.title(host))
                }
                DeepLinkTest.open(host, "https://apk.sampleapp.example/?item=12")
                // The link carries item 12, but the fragment it opens has a pageId argument of 5,
                // so the item value and the page id differ.
                assertEquals(5, MainScreenTest.shown(host)!!.requireArguments().getInt("pageId"))
            }
        } finally {
            // Restoring in finally keeps the saved config for the later tests even when an
            // assertion fails.
            SavedConfig.restore()
        }
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun saveConfig() = SavedConfig.save()
    }
}
