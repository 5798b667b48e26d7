/*
 * Encrypts a fixed 10 007-byte random buffer with AES/CTR under a fixed key and IV into a temp
 * file. It then reads the file back through a DecryptingDataSourceFactory source and compares the
 * result with the plain bytes. Reads use sizes that keep changing and start at several offsets, so
 * mid-block starts and block ends are crossed. The factory gets a cipher already set for
 * decryption, plus the same key and IV.
 */
package ir.braderio.teentaak.Controller.Service

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Random
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Robolectric for android.net.Uri. Files are encrypted here with javax.crypto, as callers do. */
@RunWith(RobolectricTestRunner::class)
class DecryptingDataSourceFactoryTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val key = SecretKeySpec("0123456789abcdef".toByteArray(), "AES")
    private val zeroIv = IvParameterSpec(ByteArray(16))
    /**
     * 10 007 is 625 blocks of 16 plus 7, so the last block is partial. The fixed seed gives the
     * same bytes on every run.
     */
    private val plain = ByteArray(10_007).also { Random(7).nextBytes(it) }

    private fun encryptedFile(iv: IvParameterSpec): File {
        // CTR with NoPadding keeps the file exactly as long as the plain bytes, which open's
        // reported length relies on.
        val cipher = Cipher.getInstance("AES/CTR/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, iv)
        val file = folder.newFile()
        file.writeBytes(cipher.doFinal(plain))
        return file
    }

    private fun factory(iv: IvParameterSpec): DecryptingDataSourceFactory {
        val cipher = Cipher.getInstance("AES/CTR/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, iv)
        return DecryptingDataSourceFactory(cipher, key, iv, DefaultBandwidthMeter())
    }

    /** Reads to the end in uneven chunks, as the player's extractors do. */
    private fun readAll(source: DataSource): ByteArray {
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(1000)
        // Chunk sizes run 1, 14, 27, 40 and so on, growing by 13, so reads start at offsets 0, 1,
        // 15, 42. Only the count that read returns is written, since a read may return fewer bytes
        // than asked.
        var chunk = 1
        while (true) {
            val read = source.read(buffer, 0, chunk)
            if (read == C.RESULT_END_OF_INPUT) break
            out.write(buffer, 0, read)
            chunk = chunk % 997 + 13
        }
        source.close()
        return out.toByteArray()
    }

    @Test
    fun readsTheWholeFileAsPlainBytes() {
        val file = encryptedFile(zeroIv)
        // The file must differ from the plain bytes, or a source that passes bytes through
        // unchanged would pass too.
        assertFalse(file.readBytes().contentEquals(plain))

        val source = factory(zeroIv).createDataSource()
        // open reports the plain length, 10 007.
        assertEquals(plain.size.toLong(), source.open(DataSpec(Uri.fromFile(file))))
        assertArrayEquals(plain, readAll(source))
    }

    @Test
    fun readsFromAnyPositionAfterASeek() {
        val file = encryptedFile(zeroIv)
        val source = factory(zeroIv).createDataSource()
        // 16 falls on a block boundary and 4101 is 5 bytes into block 256. 9999 leaves only the
        // last 8 bytes. The same source is reopened for each offset, because readAll closes it.
        for (position in listOf(16L, 4101L, 9999L)) {
            source.open(DataSpec(Uri.fromFile(file), position, C.LENGTH_UNSET.toLong()))
            assertArrayEquals(plain.copyOfRange(position.toInt(), plain.size), readAll(source))
        }
    }

    @Test
    fun counterCarriesAcrossIvBytesWhenSeeking() {
        // The low four IV bytes start at 0xff. Position 5000 is byte 8 of block 312, so adding 312
        // to the counter carries into byte 11. The bytes match only if the seek advances the full
        // 128-bit counter, as the JCE's CTR mode does.
        val iv = IvParameterSpec(ByteArray(16) { if (it >= 12) 0xff.toByte() else 0 })
        val file = encryptedFile(iv)
        val source = factory(iv).createDataSource()
        source.open(DataSpec(Uri.fromFile(file), 5000L, C.LENGTH_UNSET.toLong()))
        assertArrayEquals(plain.copyOfRange(5000, plain.size), readAll(source))
    }
}
