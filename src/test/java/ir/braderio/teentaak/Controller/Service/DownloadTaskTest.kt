/*
 * Runs DownloadTask against a file: URL pointing at a random 50 000-byte local file, with an
 * AES/CTR cipher in encrypt mode. It checks the listener calls and the saved file. The saved file
 * is then read through DecryptingDataSourceFactory with a decrypt cipher on the same key and IV,
 * which ties the two classes to one file format. The second test points at a file that does not
 * exist and expects onError, no onComplete and no target file.
 */
package ir.braderio.teentaak.Controller.Service

import android.net.Uri
import android.os.Looper
import com.google.android.exoplayer2.C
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
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Random
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** A file: URL stands in for the server; the saved file must read back through the decrypting source. */
@RunWith(RobolectricTestRunner::class)
class DownloadTaskTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val key = SecretKeySpec("0123456789abcdef".toByteArray(), "AES")
    /**
     * Both modes use this all-zero IV, so the decrypting counter starts where the encrypting one
     * did.
     */
    private val iv = IvParameterSpec(ByteArray(16))

    /**
     * Each call builds a new cipher, so encryption and decryption never share counter state.
     */
    private fun cipher(mode: Int): Cipher {
        val cipher = Cipher.getInstance("AES/CTR/NoPadding")
        cipher.init(mode, key, iv)
        return cipher
    }

    @Test
    fun savesEncryptedAndReportsProgressThenTheFile() {
        val plain = ByteArray(50_000).also { Random(3).nextBytes(it) }
        val remote = folder.newFile().apply { writeBytes(plain) }
        // The videos directory does not exist yet, so the test holds only if the task creates it.
        val target = File(folder.root, "videos/clip.mp4")

        val percents = ArrayList<Int>()
        var completed: Uri? = null
        // onError throws, so any reported error fails this test outright.
        val task = DownloadTask(remote.toURI().toString(), target, cipher(Cipher.ENCRYPT_MODE))
        task.setListener(object : DownloadTask.DownloadListener {
            override fun onProgress(progress: Int) {
                percents.add(progress)
            }

            override fun onComplete(file: Uri) {
                completed = file
            }

            override fun onError(error: String, code: Int) {
                throw AssertionError("onError($error, $code)")
            }
        })
        task.execute()
        // get waits for the background work. Idling the main looper then runs any listener calls
        // queued for the main thread before the asserts read them.
        task.get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(Uri.fromFile(target), completed)
        // Only the final progress value is pinned, and it must be 100; the values before it are
        // not checked.
        assertEquals(100, percents.last())
        // The bytes on disk must be ciphertext, not a plain copy of the source.
        assertFalse(target.readBytes().contentEquals(plain))

        val source = DecryptingDataSourceFactory(cipher(Cipher.DECRYPT_MODE), key, iv, DefaultBandwidthMeter())
            .createDataSource()
        source.open(DataSpec(Uri.fromFile(target)))
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        // Reads whole buffers until end of input. The last read is shorter, because 50 000 is not
        // a multiple of 4096.
        while (true) {
            val read = source.read(buffer, 0, buffer.size)
            if (read == C.RESULT_END_OF_INPUT) break
            out.write(buffer, 0, read)
        }
        source.close()
        assertArrayEquals(plain, out.toByteArray())
    }

    @Test
    fun aMissingSourceReportsAnErrorAndLeavesNoFile() {
        val target = File(folder.root, "clip.mp4")
        var reported: String? = null
        // A file: URI for a path that was never created makes the download fail.
        val task = DownloadTask(File(folder.root, "absent").toURI().toString(), target, cipher(Cipher.ENCRYPT_MODE))
        task.setListener(object : DownloadTask.DownloadListener {
            override fun onProgress(progress: Int) {}
            override fun onComplete(file: Uri) {
                throw AssertionError("onComplete($file)")
            }

            override fun onError(error: String, code: Int) {
                reported = error
            }
        })
        task.execute()
        task.get()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(reported.isNullOrEmpty())
        // No target file may be left behind after the failure.
        assertFalse(target.exists())
    }
}
