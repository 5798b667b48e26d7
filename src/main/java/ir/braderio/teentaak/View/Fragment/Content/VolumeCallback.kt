/*
 * Volume callback passed in setupRecorderCallbacks; its empty body drops every value.
 */
package ir.braderio.teentaak.View.Fragment.Content

import com.zlw.main.recorderlib.recorder.c.d

object VolumeCallback : d {
    override fun a(volume: Int) {

    }
}
