// Stand-in for tus-java-client's io.tus.java.client.TusUploader (io.tus:tus-java-client 0.5.0, no
// longer in pom.xml): the served class lacks the obscured members Controller/Recycler/UploadTask
// calls from Java, and no Kotlin extension can be called as a member from Java. Written from that
// caller and the tus 1.0.0 resumable upload protocol (core): made by TusClient.d for an upload
// created on the server; `h(size)` sets the chunk size; `i()` sends the next chunk with PATCH
// (Content-Type application/offset+octet-stream, Upload-Offset, Tus-Resumable), moves the offset
// to the reply's Upload-Offset and returns the bytes the server took, -1 once the whole file is
// sent (the caller loops while it is > 0); `e()` the offset (bytes done); `a()` finishes, closing
// the file; `f()` the upload's URL. HTTP goes through OkHttp (served, okhttp 3.14.9).
package io.tus.java.client;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TusUploader {
    private static final MediaType OFFSET_OCTET_STREAM =
            MediaType.get("application/offset+octet-stream");

    private final OkHttpClient http;
    private final URL uploadURL;
    private final long length;
    private final RandomAccessFile file;
    private long offset;
    private int chunkSize = 1024 * 1024;

    TusUploader(OkHttpClient http, URL uploadURL, TusUpload upload) throws IOException {
        this.http = http;
        this.uploadURL = uploadURL;
        this.length = upload.d();
        this.file = new RandomAccessFile(upload.file, "r");
    }

    /** Sets the most bytes one PATCH request carries. */
    public void h(int size) {
        if (size <= 0) throw new IllegalArgumentException("chunk size must be positive: " + size);
        chunkSize = size;
    }

    /** Sends the next chunk; returns the bytes the server took, or -1 when all is sent. */
    public int i() throws IOException {
        if (offset >= length) return -1;
        int count = (int) Math.min(chunkSize, length - offset);
        byte[] chunk = new byte[count];
        file.seek(offset);
        file.readFully(chunk);

        Request request = new Request.Builder()
                .url(uploadURL)
                .header("Tus-Resumable", TusClient.TUS_VERSION)
                .header("Upload-Offset", Long.toString(offset))
                .patch(RequestBody.create(OFFSET_OCTET_STREAM, chunk))
                .build();
        long newOffset;
        try (Response response = http.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("tus: sending bytes from " + offset + " to " + uploadURL
                        + " failed: HTTP " + response.code());
            }
            String header = response.header("Upload-Offset");
            if (header == null) {
                throw new IOException("tus: the server sent no Upload-Offset");
            }
            try {
                newOffset = Long.parseLong(header.trim());
            } catch (NumberFormatException e) {
                throw new IOException("tus: bad Upload-Offset from the server: " + header);
            }
        }
        if (newOffset <= offset || newOffset > offset + count) {
            throw new IOException("tus: the server's Upload-Offset " + newOffset
                    + " does not follow the chunk sent from " + offset);
        }
        int sent = (int) (newOffset - offset);
        offset = newOffset;
        return sent;
    }

    /** The bytes of the file the server has so far. */
    public long e() {
        return offset;
    }

    /** Finishes the upload: closes the file. */
    public void a() throws IOException {
        file.close();
    }

    /** The URL of the upload on the server. */
    public URL f() {
        return uploadURL;
    }
}
