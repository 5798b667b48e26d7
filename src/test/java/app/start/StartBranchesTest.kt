package app.start

import android.view.View
import app.main.ViewIds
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

/** The start's branches: a newer version, a forced one, failed requests. */
@RunWith(RobolectricTestRunner::class)
class StartBranchesTest {
    private fun host(case: String) = AppHost(File("src/test/resources/server/$case"))
    private val login = "field: شماره همراه"

    @get:Rule
    val temp = TemporaryFolder()

    @Test
    fun newerVersionShowsChangelogAndCancelGoesOnToLogin() {
        host("update").use { host ->
            host.launch()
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
            val splash = host.activity as? SplashActivityDef ?: error(host.screen())
            assertTrue(splash.findViewById<View>(ViewIds.tv_updete_changelog) != null)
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
            assertEquals(listOf("authenticate/setting", "authenticate/version"), host.server.received.map { it.path })
            assertTrue(host.screen(), host.screen().contains(login))
        }
        host("settings-error").use { host ->
            host.launch()
            assertTrue(host.screen(), host.screen().contains("[dialog]\ntext: خطای سرور"))
        }
    }

    @Test
    fun demoLoginStartsTheMainScreenOnceWithNoVersionCheck() {
        val dir = temp.newFolder("demo")
        File("src/test/resources/server/main-start").copyRecursively(dir)
        File(dir, "authenticate/setting/GET.json").writeText("""{"success": 1, "data": {"login": 1, "demoUser": 7}}""")
        File(dir, "authenticate/renew").mkdirs()
        File(dir, "authenticate/renew/POST.json").writeText("""{"success": 1, "data": {"token": "t", "refresh_token": "r"}}""")
        AppHost(dir).use { host ->
            host.launch()
            assertEquals(1, host.started.count { it == MainActivityBase::class.java.name })
            assertTrue(host.server.received.none { it.path == "authenticate/version" })
        }
    }
}
