/*
 * Opens the pedometer from the home screen's grid and drives it with a location fix, step-counter
 * readings or a tap. Each test checks which views show, the step total, the requests the server
 * got and the services stopped. The step sensor is added before launch, and the step service is
 * bound before Start is tapped.
 */
package app.health

import android.widget.TextView
import app.main.StringIds
import app.main.ViewIds
import app.start.MainScreenTest
import app.tools.ToolHosts
import ir.braderio.teentaak.Controller.Service.StepService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** The pedometer's rules: too far to walk, leaving while counting, and no steps to turn into points. */
@RunWith(RobolectricTestRunner::class)
class HealthBranchesTest {

    @Test
    fun fartherThan450KmFromTheDestinationHidesStart() {
        ToolHosts.host("health").use { host ->
            host.launch()
            HealthHosts.openPedometer(host)
            // Per the test's name, this fix lies more than 450 km from the walk's end.
            ToolHosts.locate(host, 35.69, 51.39)
            assertFalse(MainScreenTest.visible(host, ViewIds.ll_start))
            assertFalse(MainScreenTest.visible(host, ViewIds.ll_timer))
            assertTrue(MainScreenTest.visible(host, ViewIds.tv_guide))
        }
    }

    @Test
    fun leavingWhileCountingUploadsTheSessionsSteps() {
        ToolHosts.host("health").use { host ->
            val counter = HealthHosts.stepCounter(host)
            host.launch()
            HealthHosts.openPedometer(host)
            // Registered before Start, so the pedometer's bind gets this service.
            HealthHosts.stepService(host)
            host.click(ViewIds.ll_start)
            // The readings 100 and 112 add 12 steps to the server's total of 500, which gives the
            // 512 below.
            HealthHosts.walk(host, counter, 100f, 112f)
            assertEquals("512", host.view<TextView>(ViewIds.tv_total_steps).text.toString())
            // Nothing is uploaded while counting.
            assertFalse(host.server.received.any { it.path == "steps/steps-save" })
            host.back()
            // The upload goes out as the screen is destroyed.
            assertTrue(ToolHosts.awaitRequest(host) { it.path == "steps/steps-save" && it.fields["steps"] == "12" })
            // Drains every stopped service, because more than one may have been stopped.
            val stopped = generateSequence { shadowOf(host.app).nextStoppedService }.toList()
            assertTrue(stopped.any { it.component!!.className == StepService::class.java.name })
        }
    }

    @Test
    fun noStepsCannotBeTurnedIntoPoints() {
        // "health-empty" gives a total of 0 steps.
        ToolHosts.host("health-empty").use { host ->
            host.launch()
            HealthHosts.openPedometer(host)
            assertEquals("0", host.view<TextView>(ViewIds.tv_total_steps).text.toString())
            host.click(ViewIds.ll_step_to_point)
            assertEquals(host.app.getString(StringIds.step_not_set), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
            // The empty total is refused before any request is sent.
            assertFalse(host.server.received.any { it.path == "steps/step-to-point" })
        }
    }
}
