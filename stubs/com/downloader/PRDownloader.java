// Stand-in for PRDownloader (com.downloader, a file downloader with pause, resume and cancel),
// which no registry here serves. It downloads over HTTP with OkHttp on background threads and
// calls the listeners on the main thread; see DownloadRequest.
package com.downloader;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class PRDownloader {
    private static final AtomicInteger nextId = new AtomicInteger();
    // Started and not yet complete, failed or cancelled; a paused one stays until resumed.
    private static final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<>();

    private PRDownloader() {
    }

    /** The file goes to dirPath/fileName (written as fileName.part until complete). */
    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }

    /** Stops the transfer and keeps what has arrived; unknown or finished ids are ignored. */
    public static void pause(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null) request.pause();
    }

    /** Continues a paused download from where it stopped. */
    public static void resume(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request != null) request.resume();
    }

    /** Stops the transfer and deletes what has arrived. */
    public static void cancel(int downloadId) {
        DownloadRequest request = requests.remove(downloadId);
        if (request != null) request.cancel();
    }

    static int register(DownloadRequest request) {
        int id = nextId.incrementAndGet();
        requests.put(id, request);
        return id;
    }

    static void finished(int downloadId) {
        requests.remove(downloadId);
    }
}
