// Stand-in for an obscured type of the audio recorder library (com.zlw.main.recorderlib.recorder.a.a_2),
// which no registry here serves: the value LiveFragment hands to RecordHelper.setFormat(..) as
// a_2.MP3. The RecordHelper stand-in keeps it; Android's MediaRecorder can't write MP3, so the clip
// is AAC whichever value is set.
package com.zlw.main.recorderlib.recorder.a;

public enum a_2 {
    MP3
}
