package app.health

import android.location.Location
import android.net.ConnectivityManager
import android.widget.ProgressBar
import android.widget.TextView
import app.main.StringIds
import app.main.ViewIds
import app.prefs.GeneralPrefs
import app.start.MainScreenTest
import app.tools.ToolHosts
import ir.braderio.teentaak.Controller.Service.StepService
import ir.braderio.teentaak.View.Fragment.Content.Health.PedoMeterFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The pedometer (server/health), opened from the home screen's steps row: the walk's distance
 * and progress, the step service counting the step sensor's steps, their upload on stop, and
 * steps turned into points.
 */
@RunWith(RobolectricTestRunner::class)
class PedometerTest {

    @Test
    fun stepsRowOpensThePedometerThatCountsUploadsAndTurnsStepsIntoPoints() {
        ToolHosts.host("health").use { host ->
            val counter = HealthHosts.stepCounter(host)
            host.launch()
            HealthHosts.openPedometer(host)
            assertTrue(MainScreenTest.shown(host) is PedoMeterFragment)
            assertTrue(host.server.received.any { it.path == "user/getprofile" })
            assertEquals("40", text(host, ViewIds.tv_score))
            assertEquals("500", text(host, ViewIds.tv_total_steps))

            // The first fix is the walk's start; the next one shows the distance left and the progress.
            ToolHosts.locate(host, 33.0, 44.03)
            ToolHosts.locate(host, 32.8, 44.03)
            val whole = metres(33.0, 44.03).toInt()
            val left = metres(32.8, 44.03)
            assertEquals("${(left / 1000).toInt()} ${host.app.getString(StringIds.kilometers)}", text(host, ViewIds.tv_pedometer_distance))
            val bar = host.view<ProgressBar>(ViewIds.pb_pedometer)
            assertEquals(whole, bar.max)
            assertEquals(whole - left.toInt(), bar.progress)

            // Start: the step service is started and bound; it counts the sensor's steps.
            HealthHosts.stepService(host)
            host.click(ViewIds.ll_start)
            assertEquals(StepService::class.java.name, shadowOf(host.app).nextStartedService.component!!.className)
            assertEquals(host.app.getString(StringIds.stop), text(host, ViewIds.tv_start))
            HealthHosts.walk(host, counter, 9000f, 9010f, 9030f)
            assertEquals("530", text(host, ViewIds.tv_total_steps))
            assertEquals(30, GeneralPrefs.getOfflineSteps(host.app))

            // Stop: the session's steps are uploaded; the server's total is kept.
            host.click(ViewIds.ll_start)
            assertEquals(StepService::class.java.name, shadowOf(host.app).nextStoppedService.component!!.className)
            assertEquals(host.app.getString(StringIds.start), text(host, ViewIds.tv_start))
            assertTrue(host.server.received.any { it.path == "steps/steps-save" && it.fields["steps"] == "30" })
            assertEquals(530, GeneralPrefs.getSteps(host.app))
            assertEquals(0, GeneralPrefs.getOfflineSteps(host.app))

            // Steps to points: the dialog's confirm converts them and the new score shows.
            host.click(ViewIds.ll_step_to_point)
            ToolHosts.dialog().findViewById<TextView>(ViewIds.tv_confirm).performClick()
            host.settle()
            assertTrue(host.server.received.any { it.path == "steps/step-to-point" })
            assertEquals("55", text(host, ViewIds.tv_score))
        }
    }

    @Test
    fun aSecondStartCountsOnFromTheSavedTotal() {
        ToolHosts.host("health").use { host ->
            val counter = HealthHosts.stepCounter(host)
            host.launch()
            HealthHosts.openPedometer(host)
            val first = HealthHosts.stepService(host)
            host.click(ViewIds.ll_start)
            HealthHosts.walk(host, counter, 9000f, 9030f)
            host.click(ViewIds.ll_start)
            assertEquals(530, GeneralPrefs.getSteps(host.app))
            // Stopped and unbound, the first service ends; Start binds a new one, counting from 0.
            first.destroy()
            HealthHosts.stepService(host)
            host.click(ViewIds.ll_start)
            HealthHosts.walk(host, counter, 9040f, 9045f)
            assertEquals("535", text(host, ViewIds.tv_total_steps))
        }
    }

    @Test
    fun stepsLeftPendingOfflineAreCountedOnByTheNextSession() {
        ToolHosts.host("health").use { host ->
            val counter = HealthHosts.stepCounter(host)
            host.launch()
            HealthHosts.openPedometer(host)
            val first = HealthHosts.stepService(host)
            host.click(ViewIds.ll_start)
            HealthHosts.walk(host, counter, 9000f, 9030f)
            // Stopped with no network: the 30 steps stay pending, and the next session adds to them.
            shadowOf(host.app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
            host.click(ViewIds.ll_start)
            first.destroy()
            HealthHosts.stepService(host)
            host.click(ViewIds.ll_start)
            HealthHosts.walk(host, counter, 9040f, 9045f)
            assertEquals(35, GeneralPrefs.getOfflineSteps(host.app))
            assertEquals("535", text(host, ViewIds.tv_total_steps))
        }
    }

    @Test
    fun stepsRowOpensOnePedometerThatOneBackLeaves() {
        ToolHosts.host("health").use { host ->
            host.launch()
            HealthHosts.openPedometer(host)
            host.back()
            assertTrue(MainScreenTest.shown(host) is app.home.HomeFragment)
        }
    }

    private fun text(host: app.start.AppHost, id: Int) = host.view<TextView>(id).text.toString()

    /** From the point to the walk's end (32.62 N, 44.03 E), in metres. */
    private fun metres(lat: Double, lon: Double) =
        FloatArray(1).also { Location.distanceBetween(lat, lon, 32.62, 44.03, it) }[0].toDouble()
}
