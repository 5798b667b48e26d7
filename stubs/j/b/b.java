// Stand-in for obscured names of an outside reactive-streams library, handing on to RxJava 2
// (io.reactivex, served). Only the members the app calls.
package j.b;

import io.reactivex.CompletableEmitter;

/** What a d tells when its work ends (a()) or fails (onError). */
public final class b {
    private final CompletableEmitter emitter;

    b(CompletableEmitter emitter) {
        this.emitter = emitter;
    }

    public void a() {
        emitter.onComplete();
    }

    public void onError(Throwable error) {
        emitter.onError(error);
    }
}
