/*
 * Runs the push path from end to end under Robolectric. The test subscribes to a topic through
 * PushManagerImpl, sends a LocalPush message to it, then starts the messaging service with the
 * intent that the send produced. AppService records each RemoteMessageData it gets in a list kept
 * in the companion object, and returns NotificationData with the title and body prefixed, so the
 * posted notification shows what the handler decided. After unsubscribing, a send must deliver
 * nothing. A second test checks that a bad topic name goes to the failure callback and that
 * register gives the same token twice.
 */
package ir.norsabex.lib.Pushmanager

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import ir.norsabex.lib.Pushmanager.impl.PushManagerImpl
import ir.norsabex.lib.Pushmanager.impl.PushmanagerMessagingService
import ir.norsabex.lib.Pushmanager.models.NotificationData
import ir.norsabex.lib.Pushmanager.models.RemoteMessageData
import localpush.LocalPush
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A message to a subscribed topic reaches the app's handler and is posted as its notification. */
@RunWith(RobolectricTestRunner::class)
class PushManagerImplTest {

    /**
     * Robolectric builds this service from the started intent; the NotificationData it returns
     * sets the posted notification's title, text and channel.
     */
    class AppService : PushmanagerMessagingService() {
        override fun handleNotificationPayload(context: Context, remoteMessageData: RemoteMessageData): NotificationData {
            // The list lives in the companion object rather than the service instance, because
            // Robolectric creates the service and the test reads the list after it is gone.
            received += remoteMessageData
            // The "t:" and "b:" prefixes tell the handler's values ("t:Hi") apart from the raw
            // message ("Hi") in the posted notification.
            return NotificationData(context, "t:" + remoteMessageData.title, "b:" + remoteMessageData.body,
                true, "channel_global_notifications", null)
        }
    }

    private val app: Application = RuntimeEnvironment.getApplication()

    @Test
    fun deliversTopicMessagesWhileSubscribed() {
        var subscribed = false
        // The success callback has run by the next line, since assertTrue follows at once; the
        // failure callback throws, so any reported error fails the test.
        PushManagerImpl.subscribeToTopic("service_12", { subscribed = true }, { throw AssertionError(it) })
        assertTrue(subscribed)

        val message = LocalPush.Message("Hi", "Body", mapOf("type" to "call", "reserve_id" to "7"))
        // While a subscriber exists, send returns true and starts a service; the next line takes
        // the intent of that start.
        assertTrue(LocalPush.send(app, "service_12", message))
        val intent = shadowOf(app).nextStartedService
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1, and this reaches
        // handleNotificationPayload.
        Robolectric.buildService(AppService::class.java, intent).create().startCommand(0, 1)

        assertEquals(listOf(RemoteMessageData("Hi", "Body", mapOf("type" to "call", "reserve_id" to "7"))), received)
        val posted = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, posted.size)
        assertEquals("t:Hi", posted[0].extras.getString(Notification.EXTRA_TITLE))
        assertEquals("b:Body", posted[0].extras.getString(Notification.EXTRA_TEXT))
        assertEquals("channel_global_notifications", posted[0].channelId)

        var unsubscribed = false
        PushManagerImpl.unsubscribeFromTopic("service_12", { unsubscribed = true }, { throw AssertionError(it) })
        assertTrue(unsubscribed)
        // Once unsubscribed, send returns false and starts no service, so no further intent is
        // queued.
        assertFalse(LocalPush.send(app, "service_12", message))
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun reportsBadTopicAndGivesAStableToken() {
        var failure: Exception? = null
        // The topic name holds spaces, so only the failure callback may run.
        PushManagerImpl.subscribeToTopic("no spaces", { throw AssertionError() }, { failure = it })
        assertNotNull(failure)

        val tokens = mutableListOf<String>()
        repeat(2) { PushManagerImpl.register(app, { tokens += it }, { throw AssertionError(it) }) }
        assertEquals(2, tokens.size)
        assertEquals(tokens[0], tokens[1])
    }

    private companion object {
        val received = mutableListOf<RemoteMessageData>()
    }
}
