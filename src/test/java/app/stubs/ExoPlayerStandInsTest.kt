package app.stubs

import android.net.Uri
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.p_2
import com.google.android.exoplayer2.upstream.r_2
import com.google.android.exoplayer2.util.h0
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** h0.Z tells HLS (2) from plain media (3) and RTSP (4, refused by the caller); a p_2 source over r_2 reads a local file's bytes. */
@RunWith(RobolectricTestRunner::class)
class ExoPlayerStandInsTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun contentTypes() {
        assertEquals(2, h0.Z(Uri.parse("https://example.org/live/index.m3u8"), null))
        assertEquals(3, h0.Z(Uri.parse("https://example.org/clip.mp4"), null))
        assertEquals(2, h0.Z(Uri.parse("https://example.org/live"), "m3u8"))
        assertEquals(4, h0.Z(Uri.parse("rtsp://example.org/cam"), null))
    }

    @Test
    fun factoryReadsLocalFile() {
        val bytes = ByteArray(10_000) { (it * 31).toByte() }
        val file = folder.newFile("clip.bin").apply { writeBytes(bytes) }
        val context = RuntimeEnvironment.getApplication()
        val source = p_2(context, r_2(h0.W(context, "test"))).createDataSource()
        source.open(DataSpec(Uri.fromFile(file)))
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(4096)
        while (true) {
            val n = source.read(buffer, 0, buffer.size)
            if (n < 0) break
            out.write(buffer, 0, n)
        }
        source.close()
        assertArrayEquals(bytes, out.toByteArray())
    }
}
