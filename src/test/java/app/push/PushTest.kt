/*
 * Starts the app logged in on one of the push-* server folders, then checks push registration,
 * topic subscription, notification channels and the notifications that messages produce. PushTest
 * covers the normal start and a consult cancel; PushBranchesTest covers a call, messages of other
 * types, settings with no topic, a refused token and a token already sent. Messages go in through
 * LocalPush.send, which leaves service intents queued; deliver must run before any notification
 * can be inspected. Both classes clear DataLoader's type after each test, because that singleton
 * outlives a single test within the process.
 */
package app.push

import android.app.NotificationManager
import android.content.Context
import app.main.AppConfig
import app.prefs.UserPrefs
import app.start.AppHost
import app.start.MainScreenTest
import ir.braderio.teentaak.Controller.Service.PushNotificationService
import ir.braderio.teentaak.View.Activity.MainActivityBase
import ir.braderio.teentaak.View.Activity.SplashActivityDef
import localpush.LocalPush
import ir.braderio.teentaak.Controller.Core.DataLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** At main start the push token and id are registered, the settings' topic subscribed, the channels made. */
@RunWith(RobolectricTestRunner::class)
class PushTest {

    /** The main screen keeps a consult push's notice for the process: forgotten after each test. */
    @After
    fun forgetTheConsultNotice() {
        DataLoader.getInstance().type = ""
    }

    @Test
    fun mainStartRegistersTheTokenAndSubscribesTheSettingsTopic() {
        loggedIn("push-start").use { host ->
            host.launch()
            assertTrue(host.activity is MainActivityBase)
            val token = LocalPush.token(host.app)
            // The token from LocalPush must be both stored in prefs and posted, and `single` also
            // requires exactly one update-necessity request.
            assertEquals(token, UserPrefs.getTokenFirebase(host.app))
            assertEquals(token, host.server.received.single { it.path == "user/update-necessity" }.fields["token"])
            // The registered flag is set only after the server accepts the token; the refused case
            // below checks the opposite.
            assertTrue(UserPrefs.isTokenFirebaseRegistered(host.app))
            assertEquals(LocalPush.installationId(host.app), UserPrefs.getFirebaseId())
            // Exactly these three channel ids, no more and no fewer, must exist after the start.
            assertEquals(setOf("default_channel", "channel_global_notifications", "channel_reminder_notifications"),
                channels(host))
            // Sending on teen-news must return true after the start has run.
            assertTrue(LocalPush.send(host.app, "teen-news", LocalPush.Message("News", "Hi", emptyMap())))
        }
    }

    @Test
    fun aConsultCancelMessageOnTheTopicPostsANotificationThatOpensTheMainScreen() {
        loggedIn("push-start").use { host ->
            host.launch()
            val data = mapOf("type" to "cancel", "module_id" to "4", "consultant_name" to "Dr. Karimi",
                "consultant_avatar" to "http://img/k.png")
            assertTrue(LocalPush.send(host.app, "teen-news", LocalPush.Message("Consult", "Cancelled", data)))
            // Without deliver, the message stays a queued service intent and no notification is
            // posted.
            deliver(host)

            val notification = shadowOf(manager(host)).allNotifications.single()
            assertEquals("channel_global_notifications", notification.channelId)
            assertEquals("Consult", shadowOf(notification).contentTitle)
            assertEquals("Cancelled", shadowOf(notification).contentText)
            // The content intent must be an immutable PendingIntent.
            assertTrue(shadowOf(notification.contentIntent).isImmutable)
            val opens = shadowOf(notification.contentIntent).savedIntent
            // The consult message's data fields come back as extras on the intent the notification
            // opens.
            assertEquals(AppConfig.mainAction, opens.action)
            assertEquals("cancel", opens.getStringExtra("type"))
            assertEquals("4", opens.getStringExtra("module_id"))
            assertEquals("Dr. Karimi", opens.getStringExtra("consultant_name"))
            // `started` only grows, so the entry at the old size is the first activity started by
            // the send.
            val before = host.started.size
            notification.contentIntent.send()
            host.settle()
            assertEquals(MainActivityBase::class.java.name, host.started[before])
        }
    }

    companion object {
        /** A logged-in start (the prefs as MainScreenTest.loggedInHost leaves them) on [case]'s data. */
        fun loggedIn(case: String): AppHost {
            // Wraps MainScreenTest's logged-in host so that tests name only a folder under
            // src/test/resources/server.
            val host = MainScreenTest.loggedInHost(File("src/test/resources/server/$case"))
            return host
        }

        fun manager(host: AppHost) = host.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        /**
         * Channel ids as a set, so order does not matter and duplicates collapse.
         */
        fun channels(host: AppHost) = manager(host).notificationChannels.map { it.id }.toSet()

        /** Runs the messaging service the manifest names for each message LocalPush handed over. */
        fun deliver(host: AppHost) {
            // Drains Robolectric's queue of started services; the loop ends when
            // nextStartedService returns null.
            while (true) {
                val intent = shadowOf(host.app).nextStartedService ?: break
                // The intent is resolved through the package manager, so the manifest's declared
                // service class is the one that runs.
                val name = host.app.packageManager.resolveService(intent, 0)!!.serviceInfo.name
                @Suppress("UNCHECKED_CAST")
                val type = Class.forName(name) as Class<android.app.Service>
                // Each service is created and then given the intent with flags 0 and start id 1,
                // as the system would.
                Robolectric.buildService(type, intent).create().startCommand(0, 1)
            }
            // Settling afterwards lets posted work, such as showing the notification, finish.
            host.settle()
        }
    }
}

/** The push branches: a call message, any other message, a settings topic left empty, a token refused or already sent. */
@RunWith(RobolectricTestRunner::class)
class PushBranchesTest {

    /** The main screen keeps a consult push's notice for the process: forgotten after each test. */
    @After
    fun forgetTheConsultNotice() {
        DataLoader.getInstance().type = ""
    }

    @Test
    fun aCallMessageOpensTheMainScreenWithTheReservation() {
        PushTest.loggedIn("push-start").use { host ->
            host.launch()
            // A null topic sends the message directly instead of to topic subscribers.
            LocalPush.send(host.app, null, LocalPush.Message("Call", "Your consultant calls",
                mapOf("type" to "call", "module_id" to "4", "consultant_name" to "Dr. Karimi", "reserve_id" to "77")))
            PushTest.deliver(host)
            // `single` also checks that the call produced exactly one notification.
            val opens = shadowOf(shadowOf(PushTest.manager(host)).allNotifications.single().contentIntent).savedIntent
            assertEquals(AppConfig.mainAction, opens.action)
            assertEquals("call", opens.getStringExtra("type"))
            assertEquals("77", opens.getStringExtra("reserve_id"))
        }
    }

    @Test
    fun twoCallMessagesEachOpenTheirOwnReservation() {
        PushTest.loggedIn("push-start").use { host ->
            host.launch()
            // Each message is delivered before the next is sent, so the two notifications come
            // from separate service runs.
            for (id in listOf("77", "78")) {
                LocalPush.send(host.app, null, LocalPush.Message("Call", "Your consultant calls",
                    mapOf("type" to "call", "module_id" to "4", "consultant_name" to "Dr. Karimi", "reserve_id" to id)))
                PushTest.deliver(host)
            }
            val opens = shadowOf(PushTest.manager(host)).allNotifications
                .map { shadowOf(it.contentIntent).savedIntent.getStringExtra("reserve_id") }
            // Compared as a set because notification order is not fixed; both ids must be present,
            // so the second intent did not take over the first's reserve_id.
            assertEquals(setOf("77", "78"), opens.toSet())
        }
    }

    @Test
    fun anyOtherMessageOpensTheSplashAndMissingTextsFallBack() {
        PushTest.loggedIn("push-start").use { host ->
            host.launch()
            // A null title and text test the fallback strings asserted below.
            LocalPush.send(host.app, "teen-news", LocalPush.Message(null, null, mapOf("type" to "news")))
            PushTest.deliver(host)
            val notification = shadowOf(PushTest.manager(host)).allNotifications.single()
            assertEquals("Default Title", shadowOf(notification).contentTitle)
            assertEquals("Default Message", shadowOf(notification).contentText)
            // A type other than cancel or call routes to the splash action, not the main one.
            assertEquals(AppConfig.splashAction, shadowOf(notification.contentIntent).savedIntent.action)
            val before = host.started.size
            notification.contentIntent.send()
            host.settle()
            assertEquals(SplashActivityDef::class.java.name, host.started[before])
        }
    }

    @Test
    fun settingsWithoutATopicSubscribeNothingAndMakeNoChannels() {
        // In push-no-topic the settings are still fetched, but no channels are created.
        PushTest.loggedIn("push-no-topic").use { host ->
            host.launch()
            assertTrue(host.activity is MainActivityBase)
            assertTrue(host.server.received.any { it.path == "authenticate/setting" })
            assertTrue(PushTest.channels(host).isEmpty())
        }
    }

    @Test
    fun aRefusedTokenUpdateStillLoadsTheSettingsAndIsSentAgainAtTheNextStart() {
        PushTest.loggedIn("push-token-refused").use { host ->
            host.launch()
            // One update attempt was made, and the refusal leaves the registered flag unset.
            assertEquals(1, host.server.received.count { it.path == "user/update-necessity" })
            assertFalse(UserPrefs.isTokenFirebaseRegistered(host.app))
            // The settings were read despite the refusal, so all three channels exist.
            assertEquals(3, PushTest.channels(host).size)
            host.launch()
            // The second launch posts the token again, bringing the cumulative count to 2.
            assertEquals(2, host.server.received.count { it.path == "user/update-necessity" })
        }
    }

    @Test
    fun aTokenAlreadySentIsNotSentAgain() {
        PushTest.loggedIn("push-start").use { host ->
            host.launch()
            val first = host.server.received.map { it.path }
            host.launch()
            // `received` is cumulative, so dropping the first launch's count leaves only the
            // second launch's requests.
            val second = host.server.received.map { it.path }.drop(first.size)
            assertTrue(first.contains("user/update-necessity"))
            assertTrue(second.contains("user/getprofile"))
            assertFalse(second.contains("user/update-necessity"))
            // the settings are still read after the profile, as after the token's update
            assertEquals(first.count { it == "authenticate/setting" }, second.count { it == "authenticate/setting" })
        }
    }
}
