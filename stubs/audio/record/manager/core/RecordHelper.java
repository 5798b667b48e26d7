// Stand-in for the audio recorder library's RecordHelper (ZlwAudioRecorder), which no registry here
// serves: it records the microphone with Android's MediaRecorder (AAC in an .m4a file) into the
// chosen folder. Only the members with plain types are here; the format and the listeners are set
// through the library's obscured types (com.zlw.main.recorderlib.recorder.*), which are left as
// the app names them.
package audio.record.manager.core;

import android.app.Application;
import android.media.MediaRecorder;
import android.os.Build;
import java.io.File;
import java.io.IOException;

public final class RecordHelper {
    private static final RecordHelper instance = new RecordHelper();

    private String directory;
    private MediaRecorder recorder;
    private File file;

    private RecordHelper() {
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
        }
    }

    /** Before Android 7 MediaRecorder can't pause, and the recording goes on. */
    public synchronized void pause() {
        if (recorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) recorder.pause();
    }

    public synchronized void resume() {
        if (recorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) recorder.resume();
    }

    /** Ends the recording and keeps its file; nothing happens when none runs. */
    public synchronized void stop() {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped before any sound arrived: the file holds nothing playable
            file.delete();
        }
        recorder.release();
        recorder = null;
    }
}
