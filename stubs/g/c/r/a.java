// Stand-in for obscured names of an outside download-request library, handing on to the
// downloader stand-in in stubs/com/downloader, which really fetches the file. Only the members
// the app calls.
package g.c.r;

import com.downloader.DownloadRequest;
import g.c.b;
import g.c.c;
import g.c.d;
import g.c.e_2;
import g.c.f_2;
import g.c.j_2;

/**
 * One download: I, G, F and H set its listeners (called on the main thread), N starts it and
 * returns its id for g.c.g_2.e / f.
 */
public final class a {
    private final DownloadRequest request;

    public a(DownloadRequest request) {
        this.request = request;
    }

    /** Called when the transfer starts or continues. */
    public a I(final f_2 listener) {
        request.setOnStartOrResumeListener(listener::a);
        return this;
    }

    /** Called when the transfer is stopped by g.c.g_2.e. */
    public a G(final d listener) {
        request.setOnPauseListener(listener::f);
        return this;
    }

    /** Called when the transfer is dropped and its partial file deleted. */
    public a F(final b listener) {
        request.setOnCancelListener(listener::c);
        return this;
    }

    /** Called as bytes arrive, with the bytes so far (e) and the whole size (f). */
    public a H(final e_2 listener) {
        request.setOnProgressListener(progress ->
                listener.a(new j_2(progress.currentBytes, progress.totalBytes)));
        return this;
    }

    /** Starts the transfer: listener.a() once the whole file is saved, b(..) when it fails. */
    public int N(final c listener) {
        return request.start(new com.downloader.OnDownloadListener() {
            @Override
            public void onDownloadComplete() {
                listener.a();
            }

            @Override
            public void onError(com.downloader.Error error) {
                listener.b(new g.c.a(error));
            }
        });
    }
}
