/*
 * Drives a whole login through AppHost against the replies in the login_known folder. It types a
 * mobile number, submits, and enters the SMS code, then checks what the server received, which
 * activities were started, the main screen, the stored profile and the saved user id. Every
 * assertion runs inside use, so the app and its server are still running while it is checked.
 */
package app.start

import androidx.fragment.app.FragmentActivity
import app.main.ViewIds
import app.prefs.UserPrefs
import com.raizlabs.android.dbflow.config.FlowManager
import ir.braderio.teentaak.Controller.Core.CoreConstants
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.View.Activity.MainActivityBase
import ir.braderio.teentaak.View.Activity.SplashActivityDef
import ir.braderio.teentaak.View.Fragment.Oauth.login.LoginFragment
import ir.norsabex.lib.Utils
import kotlinx.coroutines.Job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** A known user logs in from the launcher with a mobile number and the SMS code. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Test
    fun knownUserLogsInAndReachesTheMainScreen() {
        AppHost(File("src/test/resources/server/login_known")).use { host ->
            host.launch()
            host.type(ViewIds.et_login_phone, "9121234567")
            // The login fragment is captured before the submit, because the click replaces it and
            // it can no longer be found afterwards; single() fails if there are zero login
            // fragments or more than one.
            val screen = (host.activity as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<LoginFragment>().single()
            host.click(ViewIds.btn_submit_login)
            // Replaced by the code screen, the login screen and its presenter have their coroutines cancelled.
            assertTrue(!screen.coroutineContext[Job]!!.isActive && !screen.presenter.coroutineContext[Job]!!.isActive)
            host.type(ViewIds.et_waiting_code, "12345")

            val login = host.server.received.single { it.path == "authenticate/login" }
            // The number is typed without its leading zero, but the server receives "09121234567",
            // so the zero is added before the request is sent.
            assertEquals("09121234567", login.fields["mobile"])
            val verify = host.server.received.single { it.path == "authenticate/verify" }
            assertEquals(mapOf("code" to "12345", "mobile" to "09121234567"), verify.fields)
            val splash = SplashActivityDef::class.java.name
            // The host records each started activity in order: the splash twice, then the main
            // activity.
            assertEquals(listOf(splash, splash, MainActivityBase::class.java.name), host.started)
            assertTrue(host.activity is MainActivityBase)
            assertTrue(host.screen().contains("list gridList: 1 items"))
            FlowManager.getDatabase(CoreConstants::class.java).writableDatabase
                .rawQuery("SELECT name FROM userProfile_Table WHERE id = 7", null).use {
                    assertTrue(it.moveToFirst())
                    // The profile name is stored encrypted, so it is decrypted with the loader's
                    // key before it is compared with "Sara".
                    assertEquals("Sara", Utils.decrypt(it.getString(0), DataLoader.getLoader().getKey()))
                }
            assertEquals(7, UserPrefs.getUserId(host.app))
        }
    }
}
