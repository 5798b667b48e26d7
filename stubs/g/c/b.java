// Stand-in for obscured names of an outside download-request library, handing on to the
// downloader stand-in in stubs/com/downloader, which really fetches the file. Only the members
// the app calls.
package g.c;

/** Called when a download is dropped. */
public interface b {
    void c();
}
