// Stand-in for an obscured callback of the audio recorder library (com.zlw.main.recorderlib.recorder.c.c),
// which no registry here serves: LiveFragment overrides a(File) and uploads that file. The
// RecordHelper stand-in calls it with the recorded file when a recording is stopped.
package com.zlw.main.recorderlib.recorder.c;

import java.io.File;

public interface c {
    void a(File file);
}
