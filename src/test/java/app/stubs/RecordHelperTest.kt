package app.stubs

import audio.record.manager.core.RecordHelper
import com.zlw.main.recorderlib.recorder.a.a_2
import com.zlw.main.recorderlib.recorder.b.h_2
import com.zlw.main.recorderlib.recorder.c.c
import com.zlw.main.recorderlib.recorder.c.e_2
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A stopped recording reports its states and hands its file, in the chosen folder, to the file callback. */
@RunWith(RobolectricTestRunner::class)
class RecordHelperTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun stoppedRecordingHandsOnItsFile() {
        val states = mutableListOf<h_2>()
        val errors = mutableListOf<String>()
        var recorded: File? = null
        val recorder = RecordHelper.getInstance()
        recorder.setDirectory(folder.root.path)
        recorder.setFormat(a_2.MP3)
        recorder.setStateListener(object : e_2 {
            override fun onError(error: String) {
                errors += error
            }

            override fun a(state: h_2) {
                states += state
            }
        })
        recorder.setFileCallback(object : c {
            override fun a(file: File) {
                recorded = file
            }
        })

        recorder.start()
        recorder.stop()

        assertEquals(emptyList<String>(), errors)
        assertEquals(listOf(h_2.RECORDING, h_2.STOPPED), states)
        assertNotNull(recorded)
        assertEquals(folder.root.canonicalFile, recorded!!.parentFile!!.canonicalFile)
        assertTrue(recorded!!.name.endsWith(".m4a"))
    }
}
