package j.b

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** j.b.a runs its work on j.b.q.a.a() and tells the end or error on the main thread. */
@RunWith(RobolectricTestRunner::class)
class CompletableTest {

    private fun runMainUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }

    @Test
    fun workRunsInTheBackgroundAndEndIsToldOnTheMainThread() {
        var workThread: Thread? = null
        var endThread: Thread? = null
        var failure: Throwable? = null
        a.b(object : d {
            override fun a(emitter: b) {
                workThread = Thread.currentThread()
                emitter.a()
            }
        }).g(j.b.q.a.a()).c(j.b.l.b.a.a())
            .e({ endThread = Thread.currentThread() }, j.b.n.c { failure = it })

        runMainUntil { endThread != null || failure != null }

        assertNull(failure)
        assertTrue(workThread !== Looper.getMainLooper().thread)
        assertSame(Looper.getMainLooper().thread, endThread)
    }

    @Test
    fun errorReachesTheConsumer() {
        val boom = IllegalStateException("boom")
        var failure: Throwable? = null
        var ended = false
        a.b(object : d {
            override fun a(emitter: b) {
                emitter.onError(boom)
            }
        }).g(j.b.q.a.a()).c(j.b.l.b.a.a())
            .e({ ended = true }, j.b.n.c { failure = it })

        runMainUntil { ended || failure != null }

        assertEquals(boom, failure)
    }
}
