package app.start

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The start command (see the README): `mvn -B -q test -Dtest=StartApp -Dstart.data=<folder>`
 * starts the stand-in server on the data folder (default stubs/server-data) and the app in its
 * host, and prints the screen once the start settles.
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
}
