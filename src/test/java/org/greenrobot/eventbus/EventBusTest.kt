package org.greenrobot.eventbus

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The stubs/ EventBus: a registered subscriber's MAIN method gets an event posted from another
 * thread, on the main thread; an unregistered one gets nothing; `c().j(event)` posts on the
 * shared bus.
 */
@RunWith(RobolectricTestRunner::class)
class EventBusTest {

    class Listener {
        val received = mutableListOf<String>()
        var onMain = false

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onEvent(event: String) {
            received.add(event)
            onMain = Looper.myLooper() == Looper.getMainLooper()
        }
    }

    @Test
    fun registeredSubscriberReceivesPostedEventAndUnregisteredOneDoesNot() {
        val bus = EventBus.getDefault()
        val registered = Listener()
        val unregistered = Listener()
        bus.register(registered)
        bus.register(unregistered)
        bus.unregister(unregistered)
        assertTrue(bus.isRegistered(registered))
        assertFalse(bus.isRegistered(unregistered))

        val poster = Thread { bus.post("from another thread") }
        poster.start()
        poster.join()
        shadowOf(Looper.getMainLooper()).idle()
        EventBus.c().j("through c().j")

        assertEquals(listOf("from another thread", "through c().j"), registered.received)
        assertTrue(registered.onMain)
        assertTrue(unregistered.received.isEmpty())
        bus.unregister(registered)
    }
}
