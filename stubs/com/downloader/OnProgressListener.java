// Stand-in for PRDownloader (com.downloader), which no registry here serves: see PRDownloader.java.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
