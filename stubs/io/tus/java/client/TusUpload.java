// Stand-in for tus-java-client's io.tus.java.client.TusUpload (io.tus:tus-java-client 0.5.0, no
// longer in pom.xml): the served class lacks the obscured member Controller/Recycler/UploadTask
// calls from Java, `d()`, and no Kotlin extension can be called as a member from Java. Written from
// that caller: a file to upload, made from the File, whose total size in bytes `d()` gives (the
// caller's totalBytes for its progress).
package io.tus.java.client;

import java.io.File;

public class TusUpload {
    final File file;
    private final long size;

    public TusUpload(File file) {
        this.file = file;
        this.size = file.length();
    }

    /** The total size of the upload in bytes. */
    public long d() {
        return size;
    }
}
