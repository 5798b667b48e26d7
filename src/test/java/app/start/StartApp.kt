package app.start

import ir.norsabex.apps.ApplicationConfig
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * The start command (see the README): `mvn -B -q test -Dtest=StartApp#start -Dstart.data=<folder>`
 * starts the stand-in server on the data folder (default stubs/server-data) and the app in its
 * host, and prints the screen once the start settles. `-Dtest=StartApp#startFlavour` does the same
 * with the flavour's Application, ApplicationConfig, in place of the manifest's.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        AppHost(File(System.getProperty("start.data") ?: "stubs/server-data")).use { host ->
            host.launch()
            println(host.screen())
        }
    }

    @Test
    @Config(application = ApplicationConfig::class)
    fun startFlavour() {
        try {
            start()
        } finally {
            SavedConfig.restore()
        }
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun saveConfig() = SavedConfig.save()
    }
}
