package io.reactivex.schedulers

import io.reactivex.Flowable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import java.util.concurrent.TimeUnit

/**
 * The stubs/ Schedulers (which replaces RxJava's own) runs work subscribed on a() off the caller's
 * thread, and RxJava's own timed operators still get working schedulers from it.
 */
class SchedulersTest {

    @Test
    fun aRunsWorkInTheBackgroundAndRxJavaStillTimesThroughIt() {
        val caller = Thread.currentThread()
        val worker = Flowable.fromCallable { Thread.currentThread() }
            .subscribeOn(Schedulers.a())
            .blockingFirst()
        assertNotSame(caller, worker)

        // Flowable.timer reads Schedulers.computation() inside the jar.
        assertEquals(0L, Flowable.timer(10, TimeUnit.MILLISECONDS).blockingFirst())
    }
}
