// Stand-in for two obscured members of RxJava 2's Flowable (served) that this package calls on
// ImageCompressor.compressAsync's result: `.m(scheduler)` and `.i(consumer)`. They hand on to
// RxJava: m runs the stream on the given scheduler, i subscribes with the consumer of its items.
package ir.braderio.teentaak.View.Fragment.Drawer

import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal fun <T> Flowable<T>.m(scheduler: Scheduler): Flowable<T> = subscribeOn(scheduler)

internal fun <T> Flowable<T>.i(consumer: Consumer<in T>): Disposable = subscribe(consumer)
