/*
 * One Robolectric test checks that, on the launched home screen, the notifications icon opens
 * NotificationsFragment with the notifications title. The screen fetches user/notifications and
 * lists the two rows of the nav-notifications case.
 */
package app.navigation

import app.main.StringIds
import app.main.ViewIds
import app.navigation.support.NotificationsFragment
import app.start.MainScreenTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home toolbar's notifications icon lists the user's notifications. */
@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    @Test
    fun theToolbarIconListsTheNotifications() {
        loggedIn("nav-notifications").use { host ->
            host.launch()
            host.click(ViewIds.imv_notifications)
            assertTrue(MainScreenTest.shown(host) is NotificationsFragment)
            assertEquals(host.app.getString(StringIds.notifications), MainScreenTest.title(host))
            assertTrue(host.server.received.any { it.path == "user/notifications" })
            val screen = host.screen()
            // The screen dump is passed as the assertion message, so a failure prints everything
            // that was shown.
            assertTrue(screen, screen.contains("list rvNotifications: 2 items"))
            assertEquals("Welcome", rowText(host, ViewIds.rvNotifications, 0, ViewIds.tvTitle))
            // Row 0 is checked by its title view and row 1 by its description view.
            assertEquals("New quiz", rowText(host, ViewIds.rvNotifications, 1, ViewIds.tvDesc))
            // With rows present the empty view stays hidden; NavigationBranchesTest checks the
            // opposite case.
            assertTrue(!MainScreenTest.visible(host, ViewIds.vEmptyData))
        }
    }
}
