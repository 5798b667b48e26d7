/*
 * Checks the avatar path of edit profile from picking to upload. The change-avatar icon opens a
 * picker dialog whose gallery entry asks for an image with ACTION_GET_CONTENT. The test answers
 * that request with a red 400×300 PNG it writes itself. The app then writes a compressed copy into
 * AppConfig.imageDir off the main thread. The test polls that folder before pressing save, then
 * checks that the multipart user/profile request carries that file as its pic part.
 */
package app.settings

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import app.main.AppConfig
import app.main.ViewIds
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Drawer.EditProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The avatar on edit profile: picked from the gallery, compressed in the background, uploaded on save. */
@RunWith(RobolectricTestRunner::class)
class EditProfileAvatarTest {

    @Test
    fun pickedAvatarIsCompressedAndUploadedWithTheProfile() {
        settingsHost().use { host ->
            shadowOf(host.app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
            host.launch()
            host.openEditProfile()
            assertTrue(MainScreenTest.shown(host) is EditProfileFragment)

            host.click(ViewIds.imv_edit_profile_change_avatar)
            ShadowDialog.getLatestDialog().findViewById<View>(ViewIds.lib_picker_gallery).performClick()
            // Idling runs what the gallery click posted to the main thread, so the
            // started-for-result request can be read after it.
            shadowOf(Looper.getMainLooper()).idle()
            val asked = shadowOf(host.activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.action)
            assertEquals("image/*", asked.intent.type)
            // Nothing in the test app answers the gallery intent: taken off the started list here.
            assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(host.app).nextStartedActivity.action)

            val picked = File.createTempFile("avatar", ".png")
            val bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.RED)
            picked.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            // Delivers RESULT_OK for the same intent that was asked for, with the temp file's Uri,
            // as the gallery would.
            shadowOf(host.activity).receiveResult(asked.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
            host.settle()

            // The compressed copy is written on an I/O thread; the user saves once it is there.
            val compressed = { File(AppConfig.imageDir).listFiles { f -> f.name.startsWith("picked_") }.orEmpty() }
            val until = System.currentTimeMillis() + 5000
            // Polls every 25 ms, for at most 5000 ms, until some picked_ file has bytes. The extra
            // 200 ms then gives the background write more time before the file is used.
            while (compressed().none { it.length() > 0 } && System.currentTimeMillis() < until) Thread.sleep(25)
            Thread.sleep(200)
            assertTrue("no compressed avatar in ${AppConfig.imageDir}", compressed().isNotEmpty())

            host.click(ViewIds.btn_edit_profile_save)
            val sent = host.server.received.single { it.path == "user/profile" }
            assertEquals("0", sent.fields["is_new_child"])
            assertTrue(sent.body, sent.body.contains("name=\"pic\"; filename=\"${compressed().first().name}\""))
            // A body longer than 1000 characters shows the image bytes were sent, not only the
            // part's header.
            assertTrue(sent.body.length > 1000)
        }
    }
}
