// Stand-in for PRDownloader (com.downloader), which no registry here serves: see PRDownloader.java.
package com.downloader;

/** Bytes written so far and the whole size (the bytes so far while the size is unknown). */
public class Progress {
    public final long currentBytes;
    public final long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
