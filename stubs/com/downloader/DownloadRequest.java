// Stand-in for PRDownloader (com.downloader), which no registry here serves: one download.
// Set the listeners, then start it once; PRDownloader pauses, resumes and cancels it by its id.
package com.downloader;

import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadRequest {

    /**
     * This builder keeps only the URL, folder and file name, unlike the library's builder, which
     * also offers setters such as setHeader, setTag, setPriority, setReadTimeout,
     * setConnectTimeout and setUserAgent that this stub does not have.
     */
    public static class Builder {
        private final String url;
        private final String dirPath;
        private final String fileName;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, dirPath, fileName);
        }
    }

    /**
     * Every download in this stub shares one client with fixed 30-second connect and read
     * timeouts, unlike the library, which takes timeouts from its configuration or from each
     * request's builder.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    private static final ExecutorService executor = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "PRDownloader");
        thread.setDaemon(true);
        return thread;
    });

    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnStartOrResumeListener startListener;
    private OnPauseListener pauseListener;
    private OnCancelListener cancelListener;
    private OnProgressListener progressListener;
    private OnDownloadListener listener;
    private int id;

    // Guarded by this: a transfer runs on a worker thread; pause or cancel was asked for; the
    // running transfer's HTTP call. stopRequested tells the running transfer to stop.
    private boolean running;
    private boolean paused;
    private boolean cancelled;
    private Call call;
    private volatile boolean stopRequested;

    private DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        startListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        pauseListener = listener;
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /** Returns the download's id for PRDownloader.pause, resume and cancel. */
    public int start(OnDownloadListener listener) {
        this.listener = listener;
        id = PRDownloader.register(this);
        synchronized (this) {
            launch();
        }
        return id;
    }

    synchronized void pause() {
        if (running && !paused && !cancelled) {
            paused = true;
            stop();
        }
    }

    synchronized void resume() {
        if (paused && !cancelled) {
            paused = false;
            // A transfer still winding down after the pause relaunches itself when it ends.
            if (!running) launch();
        }
    }

    synchronized void cancel() {
        if (cancelled) return;
        cancelled = true;
        if (running) {
            stop();
        } else {
            partFile().delete();
            post(() -> {
                if (cancelListener != null) cancelListener.onCancel();
            });
        }
    }

    // Called holding the lock.
    private void stop() {
        stopRequested = true;
        // A read blocked on the socket ends at once.
        if (call != null) call.cancel();
    }

    // Called holding the lock.
    private void launch() {
        running = true;
        stopRequested = false;
        executor.execute(this::transfer);
    }

    private File partFile() {
        return new File(dirPath, fileName + ".part");
    }

    private void transfer() {
        post(() -> {
            if (startListener != null) startListener.onStartOrResume();
        });
        Error error = null;
        boolean complete = false;
        try {
            complete = download();
        } catch (ServerError e) {
            error = e.error;
        } catch (Exception e) {
            error = new Error(e);
        }
        synchronized (this) {
            running = false;
            call = null;
            if (!complete && cancelled) {
                partFile().delete();
                post(() -> {
                    if (cancelListener != null) cancelListener.onCancel();
                });
                return;
            }
            if (!complete && stopRequested) {
                if (paused) {
                    post(() -> {
                        if (pauseListener != null) pauseListener.onPause();
                    });
                } else {
                    launch();
                }
                return;
            }
        }
        PRDownloader.finished(id);
        final Error failure = error;
        post(() -> {
            if (failure == null) listener.onDownloadComplete();
            else listener.onError(failure);
        });
    }

    /**
     * Appends to the partial file from where it stops (HTTP Range), or rewrites it when the server
     * sends the whole file, then renames it to the target. Returns false when stopped.
     */
    private boolean download() throws IOException {
        File part = partFile();
        File parent = part.getParentFile();
        if (parent != null) parent.mkdirs();
        long done = part.exists() ? part.length() : 0L;
        Request.Builder request = new Request.Builder().url(url);
        if (done > 0) request.header("Range", "bytes=" + done + "-");
        Call newCall = client.newCall(request.build());
        synchronized (this) {
            if (stopRequested) return false;
            call = newCall;
        }
        try (Response response = newCall.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful()) {
                throw new ServerError(new Error(response.code(), body == null ? null : body.string(),
                        response.headers().toMultimap()));
            }
            if (response.code() != 206) done = 0;
            long length = body.contentLength();
            long total = length < 0 ? -1 : done + length;
            long lastPost = 0;
            try (FileOutputStream out = new FileOutputStream(part, done > 0)) {
                InputStream input = body.byteStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    if (stopRequested) return false;
                    out.write(buffer, 0, count);
                    done += count;
                    long now = System.currentTimeMillis();
                    if (now - lastPost >= 100) {
                        lastPost = now;
                        postProgress(done, total);
                    }
                }
            }
            postProgress(done, total < 0 ? done : total);
        } catch (IOException e) {
            if (stopRequested) return false;
            throw e;
        }
        File target = new File(dirPath, fileName);
        target.delete();
        if (!part.renameTo(target)) throw new IOException("cannot rename " + part + " to " + target);
        return true;
    }

    private void postProgress(long done, long total) {
        Progress progress = new Progress(done, total);
        post(() -> {
            if (progressListener != null) progressListener.onProgress(progress);
        });
    }

    private static void post(Runnable action) {
        new Handler(Looper.getMainLooper()).post(action);
    }

    private static class ServerError extends IOException {
        final Error error;

        ServerError(Error error) {
            super("HTTP " + error.getResponseCode());
            this.error = error;
        }
    }
}
