// Stand-in for obscured names of an outside download-request library, handing on to the
// downloader stand-in in stubs/com/downloader, which really fetches the file. Only the members
// the app calls.
package g.c;

/** Told when a download ends: a() once the file is saved, b(error) when it fails. */
public interface c {
    void a();

    void b(g.c.a error);
}
