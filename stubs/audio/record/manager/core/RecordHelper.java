// Stand-in for the audio recorder library's RecordHelper (ZlwAudioRecorder), which no registry here
// serves: it records the microphone with Android's MediaRecorder (AAC in an .m4a file) into the
// chosen folder. The format and the listeners are the library's obscured types
// (com.zlw.main.recorderlib.recorder.a/b/c.*, stand-ins in stubs/): the state listener hears each
// start, pause, resume and stop and any failure, the volume callback gets the peak amplitude every
// 100 ms while recording, and the file callback gets the recorded file when a recording stops.
package audio.record.manager.core;

import android.app.Application;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import com.zlw.main.recorderlib.recorder.a.a_2;
import com.zlw.main.recorderlib.recorder.b.h_2;
import com.zlw.main.recorderlib.recorder.c.b;
import com.zlw.main.recorderlib.recorder.c.c;
import com.zlw.main.recorderlib.recorder.c.d;
import com.zlw.main.recorderlib.recorder.c.e_2;
import java.io.File;
import java.io.IOException;

public final class RecordHelper {
    private static final RecordHelper instance = new RecordHelper();

    private String directory;
    private MediaRecorder recorder;
    private File file;

    private static final long VOLUME_PERIOD_MS = 100;

    private a_2 format;
    private e_2 stateListener;
    private d volumeCallback;
    private c fileCallback;
    private b waveCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable volumeTick = new Runnable() {
        @Override
        public void run() {
            MediaRecorder current;
            d callback;
            synchronized (RecordHelper.this) {
                current = recorder;
                callback = volumeCallback;
            }
            if (current == null) return;
            if (callback != null) {
                try {
                    callback.a(current.getMaxAmplitude());
                } catch (RuntimeException ignored) {
                    // the recorder was released meanwhile
                }
            }
            handler.postDelayed(this, VOLUME_PERIOD_MS);
        }
    };

    private RecordHelper() {
    }

    /** Kept; MediaRecorder here always writes AAC. */
    public void setFormat(a_2 format) {
        this.format = format;
    }

    public void setStateListener(e_2 listener) {
        this.stateListener = listener;
    }

    public void setVolumeCallback(d callback) {
        this.volumeCallback = callback;
    }

    public void setFileCallback(c callback) {
        this.fileCallback = callback;
    }

    /** Kept; MediaRecorder gives no samples to hand on. */
    public void setWaveCallback(b callback) {
        this.waveCallback = callback;
    }

    private void state(h_2 state) {
        if (stateListener != null) stateListener.a(state);
    }

    public static RecordHelper getInstance() {
        return instance;
    }

    public void init(Application application, String directory) {
        this.directory = directory;
    }

    /** Where the next recordings go. */
    public void setDirectory(String directory) {
        this.directory = directory;
    }

    /** Starts a new recording, a file named after the time; a running one is stopped first. */
    public synchronized void start() {
        stop();
        File folder = new File(directory);
        folder.mkdirs();
        file = new File(folder, "record_" + System.currentTimeMillis() + ".m4a");
        MediaRecorder newRecorder = new MediaRecorder();
        newRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        newRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        newRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        newRecorder.setOutputFile(file.getPath());
        try {
            newRecorder.prepare();
            newRecorder.start();
            recorder = newRecorder;
        } catch (IOException | RuntimeException e) {
            newRecorder.release();
            file.delete();
            file = null;
            if (stateListener != null) stateListener.onError(String.valueOf(e.getMessage()));
            return;
        }
        state(h_2.RECORDING);
        handler.removeCallbacks(volumeTick);
        handler.postDelayed(volumeTick, VOLUME_PERIOD_MS);
    }

    /** Before Android 7 MediaRecorder can't pause, and the recording goes on. */
    public synchronized void pause() {
        if (recorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.pause();
            state(h_2.PAUSED);
        }
    }

    public synchronized void resume() {
        if (recorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recorder.resume();
            state(h_2.RECORDING);
        }
    }

    /** Ends the recording and keeps its file; nothing happens when none runs. */
    public synchronized void stop() {
        if (recorder == null) return;
        handler.removeCallbacks(volumeTick);
        boolean kept = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any sound arrived: the file holds nothing playable
            file.delete();
            kept = false;
            if (stateListener != null) stateListener.onError("no audio was recorded");
        }
        recorder.release();
        recorder = null;
        File done = file;
        state(h_2.STOPPED);
        if (kept && done != null && fileCallback != null) fileCallback.a(done);
    }
}
