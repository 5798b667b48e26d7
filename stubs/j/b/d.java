// Stand-in for obscured names of an outside reactive-streams library, handing on to RxJava 2
// (io.reactivex, served). Only the members the app calls.
package j.b;

/** The work of an a: it tells the given b when it ends or fails. */
public interface d {
    void a(b emitter) throws Exception;
}
