/*
 * Tests Utils.encryptData and Utils.decrypt as a pair: text comes back unchanged under the same
 * key, does not open under a different key, and the same text encrypts to different output on each
 * call.
 */
package ir.norsabex.lib

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Robolectric for android.util.Base64. */
@RunWith(RobolectricTestRunner::class)
class UtilsCryptoTest {

    private val key = "0123456789abcdef"
    private val otherKey = "fedcba9876543210"

    @Test
    fun encryptedTextDecryptsBackWithTheSameKey() {
        // The empty string is included, so even no input must round-trip exactly.
        for (plain in listOf("09121234567", "کاربر مهمان", "")) {
            val sealed = Utils.encryptData(key, plain)
            assertNotEquals(plain, sealed)
            assertEquals(plain, Utils.decrypt(sealed, key))
        }
    }

    @Test
    fun anotherKeyDoesNotGiveThePlainText() {
        val sealed = Utils.encryptData(key, "09121234567")
        val opened = Utils.decrypt(sealed, otherKey)
        assertNotEquals("09121234567", opened)
        // With the wrong key, decrypt returns null rather than some other text.
        assertNull(opened)
    }

    @Test
    fun sameTextEncryptsDifferentlyEachTime() {
        // Both calls use the same key and text, so equal results would show the output is a fixed
        // function of its inputs.
        assertNotEquals(Utils.encryptData(key, "42"), Utils.encryptData(key, "42"))
    }
}
