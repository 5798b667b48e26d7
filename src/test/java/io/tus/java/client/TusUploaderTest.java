package io.tus.java.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The stubs/ tus client creates the upload on a tus server and sends the file in chunks, each
 * PATCH at the offset the server last reported, and gives back the upload's Location as its URL.
 */
public class TusUploaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void uploadsAFileInChunksToTheCreatedUpload() throws Exception {
        byte[] content = "0123456789".getBytes("US-ASCII");
        File file = tmp.newFile("upload.bin");
        Files.write(file.toPath(), content);

        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setResponseCode(201).setHeader("Location", "/files/abc"));
        server.enqueue(new MockResponse().setResponseCode(204).setHeader("Upload-Offset", "4"));
        server.enqueue(new MockResponse().setResponseCode(204).setHeader("Upload-Offset", "8"));
        server.enqueue(new MockResponse().setResponseCode(204).setHeader("Upload-Offset", "10"));
        server.start();
        try {
            TusUpload upload = new TusUpload(file);
            TusUploader uploader = new TusClient(server.url("/files/").url()).d(upload);
            assertEquals(10L, upload.d());
            assertEquals(0L, uploader.e());
            uploader.h(4);
            int chunks = 0;
            while (uploader.i() > 0) chunks++;
            uploader.a();

            assertEquals(3, chunks);
            assertEquals(10L, uploader.e());
            assertEquals(server.url("/files/abc").url(), uploader.f());

            RecordedRequest create = server.takeRequest();
            assertEquals("POST", create.getMethod());
            assertEquals("/files/", create.getPath());
            assertEquals("1.0.0", create.getHeader("Tus-Resumable"));
            assertEquals("10", create.getHeader("Upload-Length"));

            ByteArrayOutputStream received = new ByteArrayOutputStream();
            String[] offsets = {"0", "4", "8"};
            for (String offset : offsets) {
                RecordedRequest patch = server.takeRequest();
                assertEquals("PATCH", patch.getMethod());
                assertEquals("/files/abc", patch.getPath());
                assertEquals("1.0.0", patch.getHeader("Tus-Resumable"));
                assertEquals(offset, patch.getHeader("Upload-Offset"));
                assertEquals("application/offset+octet-stream", patch.getHeader("Content-Type"));
                received.write(patch.getBody().readByteArray());
            }
            assertArrayEquals(content, received.toByteArray());
            assertEquals(4, server.getRequestCount());
        } finally {
            server.shutdown();
        }
    }
}
