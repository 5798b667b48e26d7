// Stand-in for obscured names of an outside reactive-streams library, handing on to RxJava 2
// (io.reactivex, served). Only the members the app calls.
package j.b.n;

/** An action run when work ends. */
public interface a {
    void run() throws Exception;
}
