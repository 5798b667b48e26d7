// Stand-in for an obscured callback of the audio recorder library (com.zlw.main.recorderlib.recorder.c.b),
// which no registry here serves: LiveFragment overrides a(byte[]) and hands the bytes to its AudioView
// as wave data. The RecordHelper stand-in records through MediaRecorder, which gives no samples, so it
// keeps this callback and does not call it.
package com.zlw.main.recorderlib.recorder.c;

public interface b {
    void a(byte[] data);
}
