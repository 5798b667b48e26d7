// Stand-in for obscured names of an outside reactive-streams library, handing on to RxJava 2
// (io.reactivex, served). Only the members the app calls.
package j.b.n;

/** Takes one value (an item or an error); usable wherever RxJava takes a Consumer. */
public interface c<T> extends io.reactivex.functions.Consumer<T> {
    @Override
    void accept(T t) throws Exception;
}
