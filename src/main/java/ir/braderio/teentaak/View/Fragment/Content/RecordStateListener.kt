/*
 * Implements the recorder state listener set in setupRecorderCallbacks; errors and state changes
 * are ignored.
 */
package ir.braderio.teentaak.View.Fragment.Content

import com.zlw.main.recorderlib.recorder.b.h_2
import com.zlw.main.recorderlib.recorder.c.e_2

class RecordStateListener : e_2 {
    override fun onError(error: String) {
    }

    override fun a(state: h_2) {
    }
}
