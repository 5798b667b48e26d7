// Stand-in for obscured names of an outside download-request library, handing on to the
// downloader stand-in in stubs/com/downloader, which really fetches the file. Only the members
// the app calls.
package g.c;

/** Why a download failed (the app reads no member of it). */
public class a {
    private final com.downloader.Error error;

    public a(com.downloader.Error error) {
        this.error = error;
    }

    @Override
    public String toString() {
        return error.isServerError()
                ? "HTTP " + error.getResponseCode() + ": " + error.getServerErrorMessage()
                : String.valueOf(error.getConnectionException());
    }
}
