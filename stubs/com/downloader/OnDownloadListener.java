// Stand-in for PRDownloader (com.downloader), which no registry here serves: see PRDownloader.java.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
