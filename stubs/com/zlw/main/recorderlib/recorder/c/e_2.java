// Stand-in for an obscured listener of the audio recorder library (com.zlw.main.recorderlib.recorder.c.e_2),
// which no registry here serves: RecordStateListener overrides onError(String) and a(b.h_2). The
// RecordHelper stand-in calls a(..) on each state change and onError(..) when recording fails.
package com.zlw.main.recorderlib.recorder.c;

import com.zlw.main.recorderlib.recorder.b.h_2;

public interface e_2 {
    void onError(String error);

    void a(h_2 state);
}
