package com.dlazaro66.qrcodereaderview

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** A camera frame (luminance plane first) holding a QR code is read back to its text. */
class QRCodeReaderViewTest {

    private fun frame(width: Int, height: Int, dark: (Int, Int) -> Boolean): ByteArray {
        // NV21: width x height luminance bytes, then half as many chroma bytes.
        val data = ByteArray(width * height * 3 / 2) { 128.toByte() }
        for (y in 0 until height) for (x in 0 until width) {
            data[y * width + x] = if (dark(x, y)) 0 else 255.toByte()
        }
        return data
    }

    @Test
    fun readsTheCodeInAFrame() {
        val matrix = QRCodeWriter().encode("event:42", BarcodeFormat.QR_CODE, 240, 240)
        val data = frame(320, 240) { x, y -> x in 40 until 280 && matrix.get(x - 40, y) }

        val result = QRCodeReaderView.decode(data, 320, 240)

        assertEquals("event:42", result!!.text)
        assertTrue(result.resultPoints.size >= 3)
    }

    @Test
    fun aFrameWithoutACodeGivesNothing() {
        assertNull(QRCodeReaderView.decode(frame(320, 240) { x, _ -> x % 7 == 0 }, 320, 240))
    }
}
