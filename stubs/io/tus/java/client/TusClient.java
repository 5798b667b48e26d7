// Stand-in for tus-java-client's io.tus.java.client.TusClient (io.tus:tus-java-client 0.5.0, no
// longer in pom.xml): the served class lacks the obscured member Controller/Recycler/UploadTask
// calls from Java, `d(TusUpload)`, and no Kotlin extension can be called as a member from Java.
// Written from that caller and the tus 1.0.0 resumable upload protocol (creation extension): made
// with the server's upload-creation URL; `d(upload)` creates the upload on the server (POST with
// Tus-Resumable: 1.0.0 and Upload-Length, expecting 201 Created and a Location header, resolved
// against the creation URL) and returns a TusUploader that sends the file to that upload URL.
// HTTP goes through OkHttp (served, okhttp 3.14.9), since HttpURLConnection can't send PATCH.
package io.tus.java.client;

import java.io.IOException;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TusClient {
    static final String TUS_VERSION = "1.0.0";

    private final URL uploadCreationURL;
    private final OkHttpClient http = new OkHttpClient();

    public TusClient(URL uploadCreationURL) {
        this.uploadCreationURL = uploadCreationURL;
    }

    /** Creates the upload on the server and returns an uploader for it, at offset 0. */
    public TusUploader d(TusUpload upload) throws IOException {
        Request request = new Request.Builder()
                .url(uploadCreationURL)
                .header("Tus-Resumable", TUS_VERSION)
                .header("Upload-Length", Long.toString(upload.d()))
                .post(RequestBody.create(null, new byte[0]))
                .build();
        try (Response response = http.newCall(request).execute()) {
            if (response.code() != 201) {
                throw new IOException("tus: creating the upload at " + uploadCreationURL
                        + " failed: HTTP " + response.code());
            }
            String location = response.header("Location");
            if (location == null || location.isEmpty()) {
                throw new IOException("tus: the server sent no Location for the new upload");
            }
            return new TusUploader(http, new URL(uploadCreationURL, location), upload);
        }
    }
}
