// Stand-in for obscured names of an outside download-request library, handing on to the
// downloader stand-in in stubs/com/downloader, which really fetches the file. Only the members
// the app calls.
package g.c;

import com.downloader.PRDownloader;

/** c(url, dir, name).a() makes a request that saves url's body as dir/name. */
public final class g_2 {
    private g_2() {
    }

    public static Request c(String url, String dirPath, String fileName) {
        return new Request(url, dirPath, fileName);
    }

    /** Stops the transfer with that id, keeping what has arrived (unknown ids are ignored). */
    public static void e(int downloadId) {
        PRDownloader.pause(downloadId);
    }

    /** Continues the stopped transfer with that id from where it stopped. */
    public static void f(int downloadId) {
        PRDownloader.resume(downloadId);
    }

    /** What c(..) gives; a() makes the request. */
    public static final class Request {
        private final String url;
        private final String dirPath;
        private final String fileName;

        Request(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public g.c.r.a a() {
            return new g.c.r.a(PRDownloader.download(url, dirPath, fileName).build());
        }
    }
}
