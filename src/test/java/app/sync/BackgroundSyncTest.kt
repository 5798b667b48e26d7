/*
 * Checks what the main screen sends in the background, using data seeded the way the app stores it
 * between runs. The seed helper writes 120 offline steps, a finished offline round's answers for
 * match 31 and one logged tile click, 823. The host is then launched: the start of the main screen
 * sends the answers and the usage log and sets the setup id. The stop helper then pauses, stops
 * and destroys the activity, and that end uploads the steps. One class checks the successful path
 * and one the branches: nothing pending, and a refused send that must keep everything pending.
 */
package app.sync

import android.app.Activity
import androidx.test.platform.app.InstrumentationRegistry
import app.prefs.GeneralPrefs
import app.prefs.MatchOfflinePrefs
import app.prefs.SessionPrefs
import app.push.PushTest
import app.start.AppHost
import com.google.gson.JsonParser
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.View.Activity.MainActivityBase
import localpush.LocalPush
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.UUID

/**
 * The answers as stored. The test compares them as parsed JSON, so formatting differences in the
 * sent body do not matter.
 */
private const val ANSWERS = """[{"question_id":"5","answer_id":"2"},{"question_id":"6","answer_id":"3"}]"""

/** Seeds what the app stores between starts: the pedometer's steps, a finished offline round's answers, a tile click. */
private fun seed(host: AppHost) {
    GeneralPrefs.setOfflineSteps(120, host.app)
    MatchOfflinePrefs.setMatchOfflineId("31", host.app)
    MatchOfflinePrefs.setMatchOfflineAnswer(ANSWERS, host.app)
    // The click is logged with a bare Activity built by Robolectric, so the log exists before the
    // main screen starts.
    AgeFormatter.reportItemClick(Robolectric.buildActivity(Activity::class.java).get(), 823)
}

/** Stops the main screen as Android does when it leaves for good: pause, stop, destroy. */
private fun stop(host: AppHost) {
    val instrumentation = InstrumentationRegistry.getInstrumentation()
    val main = host.activity!!
    // The three lifecycle calls run in order on the main thread, and settling afterwards lets any
    // work they start, such as the steps upload, finish.
    instrumentation.runOnMainSync {
        instrumentation.callActivityOnPause(main)
        instrumentation.callActivityOnStop(main)
        instrumentation.callActivityOnDestroy(main)
    }
    host.settle()
}

/**
 * Lists every request the fixture server received on the given path, in the order received.
 */
private fun AppHost.sent(path: String) = server.received.filter { it.path == path }

/** The main screen's start sends the pending answers and the usage log and sets the setup id; its end uploads the steps. */
@RunWith(RobolectricTestRunner::class)
class BackgroundSyncTest {

    @Test
    fun mainStartSendsWhatIsPendingAndItsEndUploadsTheSteps() {
        PushTest.loggedIn("sync").use { host ->
            seed(host)
            host.launch()
            assertTrue(host.activity is MainActivityBase)

            val answer = host.sent("match/answer").single()
            assertEquals("31", answer.fields["match"])
            assertEquals(JsonParser.parseString(ANSWERS), JsonParser.parseString(answer.body))
            // After a successful send the stored answers are replaced by an empty JSON array, and
            // the usage log is emptied.
            assertEquals("[]", MatchOfflinePrefs.getMatchOfflineAnswer(host.app))
            val log = JsonParser.parseString(host.sent("client-activity/bulk").single().body).asJsonArray
            assertEquals(823, log.single().asJsonObject.get("loggable_id").asInt)
            assertTrue(AgeFormatter.getUserLog(host.app).userActivity.isEmpty())
            // The setup id is the name-based UUID of the installation id's bytes, so it is the
            // same for the same installation.
            assertEquals(UUID.nameUUIDFromBytes(LocalPush.installationId(host.app).toByteArray()).toString(),
                SessionPrefs.getSetupId(host.app))
            // Steps are not sent at start; they go out only when the main screen ends.
            assertTrue(host.sent("steps/steps-save").isEmpty())

            stop(host)
            assertTrue(host.sent("steps/steps-save").single().body.contains("120"))
            // After the upload the stored step total reads 500 and the offline count is reset to
            // 0.
            assertEquals(500, GeneralPrefs.getSteps(host.app))
            assertEquals(0, GeneralPrefs.getOfflineSteps(host.app))
        }
    }
}

/** Nothing pending sends nothing; a refused send keeps what was pending; a stored setup id stays. */
@RunWith(RobolectricTestRunner::class)
class BackgroundSyncBranchesTest {

    @Test
    fun nothingPendingSendsNothing() {
        PushTest.loggedIn("sync-nothing").use { host ->
            host.launch()
            stop(host)
            // The profile request shows the main screen did start, so the empty lists below mean
            // nothing was sent and not that nothing ran.
            assertTrue(host.server.received.any { it.path == "user/getprofile" })
            for (path in listOf("match/answer", "client-activity/bulk", "steps/steps-save"))
                assertTrue(path, host.sent(path).isEmpty())
        }
    }

    @Test
    fun aRefusedSendKeepsTheAnswersTheLogAndTheSteps() {
        PushTest.loggedIn("sync-refused").use { host ->
            seed(host)
            // A setup id stored before launch must survive the start unchanged.
            SessionPrefs.setSetupId("setup-1", host.app)
            host.launch()
            stop(host)
            // Each send is tried exactly once even though it is refused.
            assertEquals(1, host.sent("match/answer").size)
            assertEquals(1, host.sent("client-activity/bulk").size)
            assertEquals(1, host.sent("steps/steps-save").size)
            // A refused send leaves everything in place: the answers string, the single logged
            // click and the 120 offline steps.
            assertEquals(ANSWERS, MatchOfflinePrefs.getMatchOfflineAnswer(host.app))
            assertEquals(823, AgeFormatter.getUserLog(host.app).userActivity.single().loggableId)
            assertEquals(120, GeneralPrefs.getOfflineSteps(host.app))
            assertEquals("setup-1", SessionPrefs.getSetupId(host.app))
        }
    }
}
