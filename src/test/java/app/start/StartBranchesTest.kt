/*
 * Launches the app on different server folders to reach each branch of the start: the update
 * dialogs, missing or failing replies, and a demo login. A final test refuses two calls at the
 * same moment. The login screen is recognised by its field line in the screen dump, which is held
 * in login. That last test skips the UI: it drives the API client from ApiOkHttpFactory on two
 * threads against a MockWebServer, while the host's own server answers the token renewal.
 */
package app.start

import android.view.View
import app.main.ViewIds
import app.prefs.SessionPrefs
import ir.braderio.teentaak.Controller.Core.ApiOkHttpFactory
import ir.braderio.teentaak.View.Activity.MainActivityBase
import ir.braderio.teentaak.View.Activity.SplashActivityDef
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.Request
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** The start's branches: a newer version, a forced one, failed requests, calls refused together. */
@RunWith(RobolectricTestRunner::class)
class StartBranchesTest {
    /**
     * Each case names a folder under src/test/resources/server whose files are the replies for
     * that start.
     */
    private fun host(case: String) = AppHost(File("src/test/resources/server/$case"))
    private val login = "field: شماره همراه"

    @get:Rule
    val temp = TemporaryFolder()

    @Test
    fun newerVersionShowsChangelogAndCancelGoesOnToLogin() {
        host("update").use { host ->
            host.launch()
            // The screen dump is passed as the failure message, so a failing check prints what was
            // actually shown.
            assertTrue(host.screen(), host.screen().contains("text: Faster start"))
            assertEquals(View.VISIBLE, host.view<View>(ViewIds.btn_update_cancel).visibility)
            host.click(ViewIds.btn_update_cancel)
            assertTrue(host.screen(), host.screen().contains(login))
        }
    }

    @Test
    fun forcedUpdateHasNoCancel() {
        host("forced-update").use { host ->
            host.launch()
            // The cast goes through as? and error, so if the start has left the splash, the
            // failure shows the screen instead of a ClassCastException.
            val splash = host.activity as? SplashActivityDef ?: error(host.screen())
            assertTrue(splash.findViewById<View>(ViewIds.tv_updete_changelog) != null)
            // The check is "not VISIBLE" rather than "GONE", so an INVISIBLE cancel button also
            // passes.
            assertTrue(View.VISIBLE != splash.findViewById<View>(ViewIds.btn_update_cancel).visibility)
        }
    }

    @Test
    fun forcedUpdateWhoseDownloadFailsOffersTheDownloadAgain() {
        host("forced-update").use { host ->
            shadowOf(host.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            host.launch()
            assertTrue(host.screen(), host.view<View>(ViewIds.btn_update_download).isEnabled)
        }
    }

    @Test
    fun failedRequestsGoOnToLoginAndAnErrorStatusOffersRetry() {
        host("none").use { host ->
            host.launch()
            assertTrue(host.screen(), host.screen().contains(login))
        }
        host("no-version").use { host ->
            host.launch()
            // Exactly these two requests are made, in this order, and nothing after the version
            // check.
            assertEquals(listOf("authenticate/setting", "authenticate/version"), host.server.received.map { it.path })
            assertTrue(host.screen(), host.screen().contains(login))
        }
        host("settings-error").use { host ->
            host.launch()
            // An error status ends on a dialog with this text instead of the login screen.
            assertTrue(host.screen(), host.screen().contains("[dialog]\ntext: خطای سرور"))
        }
    }

    @Test
    fun demoLoginStartsTheMainScreenOnceWithNoVersionCheck() {
        // The main-start folder is copied so its replies can be edited here without changing the
        // shared resources. Each reply lives at path/METHOD.json.
        val dir = temp.newFolder("demo")
        File("src/test/resources/server/main-start").copyRecursively(dir)
        // demoUser 7 switches on the demo login; renew then needs a reply of its own.
        File(dir, "authenticate/setting/GET.json").writeText("""{"success": 1, "data": {"login": 1, "demoUser": 7}}""")
        File(dir, "authenticate/renew").mkdirs()
        File(dir, "authenticate/renew/POST.json").writeText("""{"success": 1, "data": {"token": "t", "refresh_token": "r"}}""")
        AppHost(dir).use { host ->
            host.launch()
            // The main activity must be started exactly once, and there must be no version
            // request.
            assertEquals(1, host.started.count { it == MainActivityBase::class.java.name })
            assertTrue(host.server.received.none { it.path == "authenticate/version" })
        }
    }

    @Test
    fun twoCallsRefusedTogetherRenewTheTokenOnceAndBothGoThrough() {
        val dir = temp.newFolder("renew")
        File(dir, "user/renew").mkdirs()
        File(dir, "user/renew/GET.json").writeText("""{"success": 1, "data": {"token": "new", "refresh_token": "r2"}}""")
        // Both calls reach this server with the old token, then both are refused (401).
        val both = CountDownLatch(2)
        val api = MockWebServer().apply { setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Any other token, including the renewed one, gets a 200 with an empty JSON body.
                if (request.getHeader("Authorization") != "Bearer old") return MockResponse().setBody("{}")
                both.countDown()
                both.await(5, TimeUnit.SECONDS)
                return MockResponse().setResponseCode(401)
            }
        }) }
        AppHost(dir).use { host ->
            SessionPrefs.setUserToken("old", host.app)
            SessionPrefs.setToken("r1", host.app)
            val client = ApiOkHttpFactory.createApiClient(host.app)
            val pool = Executors.newFixedThreadPool(2)
            // Each call runs on its own pool thread and returns only the status code; use closes
            // each response.
            val calls = List(2) { pool.submit<Int> { client.newCall(Request.Builder().url(api.url("/x")).build()).execute().use { it.code() } } }
            assertEquals(listOf(200, 200), calls.map { it.get() })
            // Both calls end at 200 while renew is asked for only once, so the second refused call
            // goes on with the token renewed for the first.
            assertEquals(1, host.server.received.count { it.path == "user/renew" })
            pool.shutdown()
        }
        api.shutdown()
    }
}
