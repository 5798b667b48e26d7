// Stand-in for obscured names of an outside reactive-streams library, handing on to RxJava 2
// (io.reactivex, served). Only the members the app calls.
package j.b;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;

/** A piece of work that ends or fails with no value; made by b(d), run by e(..). */
public final class a {
    private final Completable completable;

    private a(Completable completable) {
        this.completable = completable;
    }

    /** The work d does, run once for each e(..) call, told through its b when it ends. */
    public static a b(final d source) {
        return new a(Completable.create(emitter -> source.a(new b(emitter))));
    }

    /** Runs the work on the given scheduler. */
    public a g(Scheduler scheduler) {
        return new a(completable.subscribeOn(scheduler));
    }

    /** Tells the end or the error on the given scheduler. */
    public a c(Scheduler scheduler) {
        return new a(completable.observeOn(scheduler));
    }

    /** Starts the work; onComplete runs when it ends, onError with its error. */
    public Disposable e(final j.b.n.a onComplete, final j.b.n.c<? super Throwable> onError) {
        return completable.subscribe(onComplete::run, onError::accept);
    }
}
