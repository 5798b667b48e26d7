/*
 * Robolectric test for adding a child account: the first home tile opens the register form, a name
 * and the picker's birthday are submitted, and the test checks the fields sent to user/profile and
 * the activities started afterwards.
 */
package app.settings

import app.main.ViewIds
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Activity.MainActivityBase
import ir.braderio.teentaak.View.Fragment.Oauth.NewAccount.NewAccountRegisterFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A child account, added from the home tile that opens the form. */
@RunWith(RobolectricTestRunner::class)
class AddChildTest {

    @Test
    fun childAccountIsRegisteredAndTheAppRestartsIntoMain() {
        settingsHost().use { host ->
            host.launch()
            host.tapFirstTile()
            assertTrue(MainScreenTest.shown(host) is NewAccountRegisterFragment)

            host.type(ViewIds.et_register_name_family, "Mina")
            host.click(ViewIds.tv_register_birthday)
            host.clickInDialog(ViewIds.lib_picker_positive)
            host.click(ViewIds.btnsubmit)

            // single fails unless exactly one user/profile request was sent.
            val sent = host.server.received.single { it.path == "user/profile" }.fields
            assertEquals("Mina", sent["name"])
            assertEquals("1371/1/29", sent["birthday"])
            assertEquals("1", sent["is_new_child"])
            val main = MainActivityBase::class.java.name
            // The main activity is started twice, and the second start must be the last activity
            // started.
            assertEquals(2, host.started.count { it == main })
            assertEquals(main, host.started.last())
        }
    }
}
