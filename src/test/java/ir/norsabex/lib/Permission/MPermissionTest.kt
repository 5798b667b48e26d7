/*
 * Drives MPermission's flow for the camera and fine location permissions. The builder checks which
 * permissions are missing. If any are, it shows an AlertDialog, and its positive button starts
 * PermissionActivity, which makes the system request. The callback appends each event to events as
 * a string, so each test compares the full ordered list. Permission state is set on the
 * Robolectric application shadow before each run.
 */
package ir.norsabex.lib.Permission

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class MPermissionTest {

    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private val events = ArrayList<String>()

    private val callback = object : PermissionCallback {
        override fun onClose() { events.add("close") }
        override fun onFinish() { events.add("finish") }
        // position is the item's index in items: 0 for camera, 1 for location.
        override fun onDeny(permission: String, position: Int) { events.add("deny $permission $position") }
        override fun onGuarantee(permission: String, position: Int) { events.add("grant $permission $position") }
    }

    private val items = listOf(
        PermissionItem(Manifest.permission.CAMERA, "camera", 0),
        PermissionItem(Manifest.permission.ACCESS_FINE_LOCATION, "location", 0)
    )

    private fun application(): Application = ApplicationProvider.getApplicationContext()

    /** Runs the flow from an activity, accepts the dialog and answers the system request. */
    private fun answerRequest(grantResults: IntArray): Array<String> {
        // A real activity hosts the dialog, and its shadow records the activity the flow then
        // starts.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MPermission.create(activity).title("t").msg("m").permissions(items).checkMutiPermission(callback)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling runs any work the button click posted before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(activity).nextStartedActivity
        assertNotNull(intent)
        // PermissionActivity is built from the captured intent and only created. The request must
        // already be on record after create.
        val requester = Robolectric.buildActivity(PermissionActivity::class.java, intent).create().get()
        val request = shadowOf(requester).lastRequestedPermission
        // Simulates the system's answer. grantResults pair with requestedPermissions by index.
        requester.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grantResults)
        return request.requestedPermissions
    }

    @Test
    fun grantedPermissionsFinishAtOnce() {
        shadowOf(application()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        // With everything granted, an application context is enough: no dialog is shown and only
        // finish is reported.
        MPermission.create(application()).permissions(items).checkMutiPermission(callback)
        assertEquals(listOf("finish"), events)
    }

    @Test
    fun onlyMissingPermissionsAreAskedAndGrantsFinish() {
        shadowOf(application()).grantPermissions(Manifest.permission.CAMERA)
        // Camera is already granted, so only location is requested. Its grant is reported with
        // position 1, its index in items, not its index in the request.
        val asked = answerRequest(intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), asked.toList())
        assertEquals(listOf("grant ${Manifest.permission.ACCESS_FINE_LOCATION} 1", "finish"), events)
    }

    @Test
    fun deniedPermissionIsReportedAndCloses() {
        shadowOf(application()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        // Both permissions are requested here, so the results grant camera and deny location. A
        // single denial makes the flow end with close instead of finish.
        answerRequest(intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        assertEquals(
            listOf(
                "grant ${Manifest.permission.CAMERA} 0",
                "deny ${Manifest.permission.ACCESS_FINE_LOCATION} 1",
                "close"
            ),
            events
        )
    }

    @Test
    fun cancellingTheDialogCloses() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        MPermission.create(activity).permissions(items).checkMutiPermission(callback)
        (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The negative button ends the flow with close alone, and no PermissionActivity is
        // started.
        assertEquals(listOf("close"), events)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
