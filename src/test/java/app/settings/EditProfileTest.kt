/*
 * Drives the edit profile form from a logged-in start and checks the save. Each of gender,
 * province and birthday is set through its own dialog before save is pressed. The single
 * user/profile request and the default shared preferences must both hold the new values. A second
 * test checks that the grade row is visible both on edit profile and on the add-account form
 * reached from the home grid.
 */
package app.settings

import android.preference.PreferenceManager
import app.main.StringIds
import app.main.ViewIds
import app.home.HomeFragment
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Drawer.EditProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Edit profile, opened from the toolbar's profile icon the settings screen wires to it. */
@RunWith(RobolectricTestRunner::class)
class EditProfileTest {

    @Test
    fun editedProfileIsSentAndItsNewValuesSaved() {
        settingsHost().use { host ->
            host.launch()
            host.openEditProfile()
            assertTrue(MainScreenTest.shown(host) is EditProfileFragment)
            assertTrue(host.screen(), host.screen().contains("field: Sara"))

            host.type(ViewIds.et_edit_profile_username, "Reza")
            host.click(ViewIds.tv_edit_profile_gender)
            // Gender item 0 is sent as "0". Province item 3 below is sent as "4", so the province
            // value is one more than its list position.
            host.pickInDialog(0)
            host.click(ViewIds.tv_edit_profile_province)
            host.pickInDialog(3)
            host.click(ViewIds.tv_edit_profile_birthday)
            // Confirming the date picker without moving it gives 1370/1/1, the value checked in
            // the request and in prefs.
            host.clickInDialog(ViewIds.lib_picker_positive)
            host.click(ViewIds.btn_edit_profile_save)

            val sent = host.server.received.single { it.path == "user/profile" }.fields
            assertEquals("Reza", sent["name"])
            assertEquals("0", sent["gender"])
            assertEquals("4", sent["province"])
            assertEquals("1370/1/1", sent["birthday"])
            assertEquals("0", sent["is_new_child"])
            assertTrue(host.screen().contains(host.app.getString(StringIds.update_profile_successfully)))
            val prefs = PreferenceManager.getDefaultSharedPreferences(host.app)
            assertEquals("1370/1/1", prefs.getString("birthday", null))
            assertEquals("0", prefs.getString("genderId", null))
            assertEquals("4", prefs.getString("provinceId", null))

            // The negative button of the success message is the one that leads on to HomeFragment.
            host.clickInDialog(ViewIds.lib_dialog_negative)
            assertTrue(MainScreenTest.shown(host) is HomeFragment)
        }
    }

    @Test
    fun theSettingsGradesShowTheGradeRowsOfEditProfileAndTheAddAccountForm() {
        settingsHost().use { host ->
            host.launch()
            host.openEditProfile()
            assertTrue(MainScreenTest.visible(host, ViewIds.ll_edit_profile_grade))
            // Back from edit profile returns to the screen whose grid holds the add-account tile.
            host.back()
            host.tapFirstTile()
            assertTrue(MainScreenTest.visible(host, ViewIds.ll_register_grade))
        }
    }
}
