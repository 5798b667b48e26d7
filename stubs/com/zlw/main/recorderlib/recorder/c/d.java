// Stand-in for an obscured callback of the audio recorder library (com.zlw.main.recorderlib.recorder.c.d),
// which no registry here serves: VolumeCallback overrides a(int). The RecordHelper stand-in calls it
// while recording with the MediaRecorder's peak amplitude since the last call.
package com.zlw.main.recorderlib.recorder.c;

public interface d {
    void a(int volume);
}
