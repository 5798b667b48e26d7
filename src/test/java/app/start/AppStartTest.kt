package app.start

import android.preference.PreferenceManager
import app.main.AppConfig
import ir.braderio.teentaak.View.Activity.SplashActivityDef
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.net.URI

/** The app's start: the settings applied, then the same version as installed (175) goes on to the login screen. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun settingsAppliedAndSameVersionGoesOnToLogin() {
        AppHost(File("src/test/resources/server/start")).use { host ->
            host.launch()
            assertTrue(host.activity is SplashActivityDef)
            assertTrue(host.screen(), host.screen().contains("field: شماره همراه"))
            assertEquals(listOf("authenticate/setting", "authenticate/version"), host.server.received.map { it.path })
            assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("showProfileForNewUsers", true))
            // newServerDomain: the stand-in's own address, written otherwise than the stored one.
            assertNotEquals(host.server.baseUrl, AppConfig.baseUrl)
            assertEquals("http://127.0.0.1:${URI(host.server.baseUrl).port}/", AppConfig.baseUrl)
        }
    }
}
