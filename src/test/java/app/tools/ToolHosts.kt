package app.tools

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.start.AppHost
import app.start.MainScreenTest
import server.standin.StandInServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.io.File

/** Starts, reads and taps the camp, health and tool screens for their tests. */
object ToolHosts {
    /** A logged-in host on server/[case]; the user has allowed the permissions the screens ask for. */
    fun host(case: String, vararg denied: String): AppHost {
        val host = MainScreenTest.loggedInHost(File("src/test/resources/server/$case"))
        val asked = listOf(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS, Manifest.permission.RECORD_AUDIO,
        )
        shadowOf(host.app).grantPermissions(*(asked - denied.toSet()).toTypedArray())
        return host
    }

    /** The device's GPS is on and reports a fix at [lat], [lon]. */
    fun locate(host: AppHost, lat: Double, lon: Double) {
        val manager = host.app.getSystemService(LocationManager::class.java)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The app asks for a fix at most every 5 s.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6))
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lon; time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        host.settle()
    }

    /**
     * Clicks [view] and hands back the outside activity the app then asks for with a result
     * (speech, contacts), before the host would start it; [answer] is the user's answer to it.
     */
    fun clickForResult(host: AppHost, view: View, answer: Intent?): Intent {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val activity = host.activity!!
        val asked = shadowOf(activity).nextStartedActivityForResult ?: throw AssertionError("nothing asked for")
        shadowOf(host.app).nextStartedActivity
        if (answer != null) shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, answer)
        host.settle()
        return asked.intent
    }

    /** Clicks [view] and hands back the outside activity the app starts (a call), before the host would. */
    fun clickForStarted(host: AppHost, view: View): Intent {
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(host.app).nextStartedActivity ?: throw AssertionError("nothing started")
        host.settle()
        return started
    }

    /** The shown dialog (a bottom sheet or a message). */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog().also { check(it.isShowing) }

    /** The fragment of [type] the current activity shows, child fragments included. */
    fun <T : Fragment> shown(host: AppHost, type: Class<T>): T {
        fun all(fragments: List<Fragment>): List<Fragment> =
            fragments.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
        val list = all((host.activity as AppCompatActivity).supportFragmentManager.fragments)
        return type.cast(list.last { type.isInstance(it) && it.isAdded })
    }

    /** Whether the server gets a request matching [wanted] within a few seconds. */
    fun awaitRequest(host: AppHost, wanted: (StandInServer.Received) -> Boolean): Boolean {
        repeat(100) {
            if (host.server.received.any(wanted)) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
        return false
    }
}
