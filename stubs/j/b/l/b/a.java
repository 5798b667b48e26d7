// Stand-in for obscured names of an outside reactive-streams library, handing on to RxJava 2
// (io.reactivex, served). Only the members the app calls.
package j.b.l.b;

import android.os.Handler;
import android.os.Looper;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** A scheduler that runs its tasks on the main (UI) thread's looper. */
public final class a {
    private static Scheduler scheduler;

    private a() {
    }

    public static synchronized Scheduler a() {
        if (scheduler == null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            scheduler = Schedulers.from(handler::post);
        }
        return scheduler;
    }
}
