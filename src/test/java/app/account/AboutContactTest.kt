/*
 * Drives the app under Robolectric through the settings tab to the about and contact pages, and
 * reads the HTML each one gave its WebView. The companion's page is also used by
 * AccountBranchesTest.
 */
package app.account

import android.webkit.WebView
import app.main.ViewIds
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Drawer.ContactAboutFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The settings tab's about and contact-us links show the server's page in the bundled font. */
@RunWith(RobolectricTestRunner::class)
class AboutContactTest {

    @Test
    fun aboutAndContactLinksShowTheServersPages() {
        AccountHosts.host("account").use { host ->
            host.launch()
            host.click(ViewIds.tabSettings)
            host.click(ViewIds.ll_setting_about)
            assertTrue(MainScreenTest.shown(host) is ContactAboutFragment)
            val about = page(host)
            assertTrue(about.contains("<body><p>We make the app.</p></body>"))
            // The loaded data references the font from the app's assets next to the server's HTML.
            assertTrue(about.contains("file:///android_asset/Fonts/sh_normal.ttf"))

            host.back()
            host.click(ViewIds.ll_setting_call_me)
            assertTrue(page(host).contains("<p>Call 021-1234.</p>"))
            // Each page is fetched exactly once, in click order. The filter drops every other
            // request the host made.
            assertEquals(listOf("static-pages/aboutus", "static-pages/contactus"),
                host.server.received.map { it.path }.filter { it.startsWith("static-pages/") })
        }
    }

    companion object {
        /** The HTML the shown page put in its WebView. */
        fun page(host: app.start.AppHost): String {
            val web = MainScreenTest.shown(host)!!.requireView().findViewById<WebView>(ViewIds.wv_content)
            // The data comes from the shadow's record of the last loadDataWithBaseURL call. It is
            // an empty string when there was none, so the contains checks fail instead of
            // throwing.
            return shadowOf(web).lastLoadDataWithBaseURL?.data ?: ""
        }
    }
}
