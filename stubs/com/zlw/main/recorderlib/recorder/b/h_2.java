// Stand-in for an obscured type of the audio recorder library (com.zlw.main.recorderlib.recorder.b.h_2),
// which no registry here serves: the state handed to the state listener's a(..) (c.e_2). The values
// are the ones the RecordHelper stand-in reports.
package com.zlw.main.recorderlib.recorder.b;

public enum h_2 {
    RECORDING,
    PAUSED,
    STOPPED
}
