// Stand-in for obscured names of an outside reactive-streams library, handing on to RxJava 2
// (io.reactivex, served). Only the members the app calls.
package j.b.q;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** A scheduler for background (I/O) work. */
public final class a {
    private a() {
    }

    public static Scheduler a() {
        return Schedulers.io();
    }
}
