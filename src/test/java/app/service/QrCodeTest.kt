/*
 * Gives the device camera permission and a back camera, opens a QR screen, then feeds the reader
 * view one preview frame containing a QR code of a chosen text and lets the main looper run until
 * the result is handled. scan builds the frame from the camera's own preview size and waits in
 * short rounds, then advances the clock by a given time. One test follows the settings screen's
 * result dialog to the camp page, one goes back before the result appears, and one scans a link on
 * the service screen.
 */
package app.service

import android.Manifest
import android.hardware.Camera
import android.os.Looper
import android.view.View
import app.main.ViewIds
import app.start.AppHost
import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import ir.braderio.teentaak.View.Activity.AdvanceLinkActivity
import ir.braderio.teentaak.View.Fragment.Content.Mokeb.MokebInfoFragment
import ir.braderio.teentaak.View.Fragment.Content.QRCode.QrCodeFragment
import ir.braderio.teentaak.View.Fragment.Content.QRCode.QrCodeServiceFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import settings.ui.SettingsFragment

/**
 * QR codes: the device has a back camera and the user allows it; the camera shows a QR code of
 * [text], which the reader stand-in decodes and hands to the screen.
 */
@RunWith(RobolectricTestRunner::class)
class QrCodeTest {

    private fun withCamera(host: AppHost) {
        // Both are needed before launch: the permission for the app's check, and camera 0 as a
        // back-facing camera for the reader to open.
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
    }

    /** The camera's preview surface appears and shows a QR code of [text]; then [after] passes. */
    private fun scan(host: AppHost, text: String, after: Duration = Duration.ofSeconds(2)) {
        // Looks up the reader view on the screen currently shown, so the QR screen must already be
        // open.
        val reader = host.shown().requireView().findViewById<QRCodeReaderView>(ViewIds.Wa)
        val holder = shadowOf(reader).fakeSurfaceHolder
        // Creating the fake surface lets the reader open its camera; iterating over a copy keeps
        // callbacks that change the list from breaking the loop.
        holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
        // The reader's private camera field is read through reflection, so the frame matches its
        // preview size.
        val camera = ReflectionHelpers.getField<Camera>(reader, "camera")
        val size = camera.parameters.previewSize
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height)
        // A YUV 4:2:0 frame is width*height luma bytes plus half that for chroma, all set to 128
        // as neutral; for example, 640x480 gives 307200 + 153600 = 460800 bytes.
        val frame = ByteArray(size.width * size.height * 3 / 2) { 128.toByte() }
        for (y in 0 until size.height) for (x in 0 until size.width) {
            // Only the luma plane is drawn: a set module is 0 (black) and any other pixel is 255
            // (white), at offset y*width+x.
            frame[y * size.width + x] = if (code[x, y]) 0 else 255.toByte()
        }
        shadowOf(camera).invokePreviewCallback(frame)
        // Up to 200 rounds of idling and 10 ms sleeps while view f8 is still present, giving up to
        // about 2 s for the decode to come back; once it is gone, the remaining rounds do nothing.
        repeat(200) {
            if (host.shown().view?.findViewById<View>(ViewIds.f8) == null) return@repeat
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Advancing by the given time runs delayed work scheduled after the decode; ZERO skips it.
        shadowOf(Looper.getMainLooper()).idleFor(after)
        host.settle()
    }

    @Test
    fun settingsScanShowsTheResultAndItsButtonOpensTheCamp() {
        serviceHost().use { host ->
            withCamera(host)
            host.launch()
            host.click(ViewIds.tabSettings)
            host.click(ViewIds.ll_setting_qr_code)
            assertTrue(host.shown() is QrCodeFragment)
            assertEquals(View.VISIBLE, host.shown().requireView().findViewById<View>(ViewIds.ue).visibility)
            scan(host, "camp 76")
            assertTrue(dialogText().contains(host.app.getString(app.main.StringIds.y)))
            // The dialog button opens the camp for the id in the scanned text, 76, and the
            // camp/detail request carries that id.
            host.clickInDialog(ViewIds.Le)
            assertTrue(host.shown() is MokebInfoFragment)
            assertTrue(host.server.received.any { it.path == "camp/detail" && it.fields["id"] == "76" })
        }
    }

    @Test
    fun goingBackRightAfterAScanSkipsTheResultDialog() {
        serviceHost().use { host ->
            withCamera(host)
            host.launch()
            host.click(ViewIds.tabSettings)
            host.click(ViewIds.ll_setting_qr_code)
            // With no time allowed after the scan, back is pressed before the delayed work runs;
            // the next two seconds then pass on the settings screen.
            scan(host, "camp 76", Duration.ZERO)
            host.back()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            host.settle()
            assertTrue(host.shown() is SettingsFragment)
            // No result dialog text may be found after going back.
            assertEquals("", dialogText())
        }
    }

    @Test
    fun serviceScanOpensTheServicesPageWithTheScannedLink() {
        serviceHost().use { host ->
            withCamera(host)
            host.launch()
            // Tile 6 in the service data opens the QR service screen.
            host.tap(host.tile(6))
            assertTrue(host.shown() is QrCodeServiceFragment)
            scan(host, "http://localhost/table/12")
            assertTrue(host.activity is AdvanceLinkActivity)
            // The scanned link opens the same provider page flow, requesting service 42.
            assertTrue(host.server.received.any { it.path == "provider-service/list" && it.fields["id"] == "42" })
            val shared = sharedText(host.tapForStarted(host.view(ViewIds.shareButton)))
            // The shared text is the title "Scan", a newline, then the scanned link.
            assertEquals("Scan\nhttp://localhost/table/12", shared)
        }
    }
}
