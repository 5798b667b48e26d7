/*
 * Covers the paths where a change in the settings area is stopped: a cancelled delete, an empty
 * name on edit profile, a missing birthday on the add-account form, and a name the server refuses.
 * Each test checks what the screen shows and, through the requests the server received, whether a
 * request was sent. Each one also checks that the screen did not move on.
 */
package app.settings

import android.view.View
import app.main.StringIds
import app.main.ViewIds
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Drawer.EditProfileFragment
import ir.braderio.teentaak.View.Fragment.Oauth.NewAccount.NewAccountRegisterFragment
import ir.braderio.teentaak.View.Activity.MainActivityBase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The account forms' checks and the confirmations that stop a change. */
@RunWith(RobolectricTestRunner::class)
class SettingsBranchesTest {

    @Test
    fun deleteCancelledKeepsTheAccount() {
        settingsHost().use { host ->
            host.launch()
            host.click(ViewIds.tabSettings)
            host.row(ViewIds.rc_account, 1).findViewById<View>(ViewIds.imv_account_delete).performClick()
            host.settle()
            // In these confirmation dialogs the positive button cancels, while the negative one
            // goes ahead, as the delete test in SettingsTest shows.
            host.clickInDialog(ViewIds.lib_dialog_positive)
            assertFalse(host.server.received.any { it.path == "user/delete-user" })
            assertTrue(host.screen().contains("list rc_account: 2 items"))
        }
    }

    @Test
    fun editProfileWithAnEmptyNameShowsTheMessageAndSendsNothing() {
        settingsHost().use { host ->
            host.launch()
            host.openEditProfile()
            host.type(ViewIds.et_edit_profile_username, "")
            host.click(ViewIds.btn_edit_profile_save)
            assertTrue(host.screen().contains(host.app.getString(StringIds.name_empty_error)))
            assertFalse(host.server.received.any { it.path == "user/profile" })
            assertTrue(MainScreenTest.shown(host) is EditProfileFragment)
        }
    }

    @Test
    fun addChildWithoutBirthdayShowsTheMessageAndSendsNothing() {
        settingsHost().use { host ->
            host.launch()
            host.tapFirstTile()
            host.type(ViewIds.et_register_name_family, "Mina")
            host.click(ViewIds.btnsubmit)
            // The birthday check runs on the device before any request, so no user/profile request
            // is recorded.
            assertTrue(host.screen().contains(host.app.getString(StringIds.birthday_empty_error)))
            assertFalse(host.server.received.any { it.path == "user/profile" })
            assertTrue(MainScreenTest.shown(host) is NewAccountRegisterFragment)
        }
    }

    @Test
    fun addChildRefusedByTheServerShowsItsMessageAndStaysOnTheForm() {
        settingsHost().use { host ->
            host.launch()
            host.tapFirstTile()
            host.type(ViewIds.et_register_name_family, "Taken")
            host.click(ViewIds.tv_register_birthday)
            host.clickInDialog(ViewIds.lib_picker_positive)
            host.click(ViewIds.btnsubmit)
            // Here the form passes the local checks, so the request does go out, and the server's
            // refusal text is what the screen shows.
            assertTrue(host.server.received.any { it.path == "user/profile" && it.fields["name"] == "Taken" })
            assertTrue(host.screen(), host.screen().contains("Name taken"))
            assertTrue(MainScreenTest.shown(host) is NewAccountRegisterFragment)
            // Only one MainActivityBase start is recorded, so the refusal did not restart the main
            // activity.
            assertEquals(1, host.started.count { it == MainActivityBase::class.java.name })
        }
    }
}
