// Stand-in for obscured names of an outside download-request library, handing on to the
// downloader stand-in in stubs/com/downloader, which really fetches the file. Only the members
// the app calls.
package g.c;

/** A download's progress: e bytes so far of f (f is the bytes so far while the size is unknown). */
public class j_2 {
    public final long e;
    public final long f;

    public j_2(long e, long f) {
        this.e = e;
        this.f = f;
    }
}
