/*
 * Robolectric tests drive the home search screen against recorded server cases: one types and
 * submits a keyword, and one uses voice input through Android's speech recognizer. Each test
 * builds a logged-in host with loggedIn, launches it and taps the toolbar search icon. It then
 * checks the requests the host's server received, the rows of the result list and the screen that
 * ends up shown.
 */
package app.navigation

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import android.view.View
import android.widget.EditText
import app.home.HomeFragment
import app.main.ViewIds
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Content.HomeSearchFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Home search, from the home toolbar's search icon: typed text, voice input, opening a result. */
@RunWith(RobolectricTestRunner::class)
class HomeSearchTest {

    @Test
    fun typedTextListsMatchingTilesAndATapOpensTheTile() {
        loggedIn("nav-home-search").use { host ->
            host.launch()
            host.click(ViewIds.imv_home_search)
            assertTrue(MainScreenTest.shown(host) is HomeSearchFragment)

            host.type(ViewIds.edt_search, "news")
            host.click(ViewIds.img_search)
            // first throws if no search request was recorded, so a missing request fails here
            // rather than at the field checks below.
            val search = host.server.received.first { it.path == "search/search" }
            assertEquals("news", search.fields["keyword"])
            // The first request asks for page 1; the follow-up checked below asks for page 2 with
            // the same keyword.
            assertEquals("1", search.fields["page"])
            assertTrue(search.body.contains("\"tiles\""))
            assertTrue(host.screen().contains("list rc_search_result: 1 items"))
            // rowText dereferences row 0's view holder with !!, so this also requires the row to
            // be bound.
            assertEquals("Page five", rowText(host, ViewIds.rc_search_result, 0, ViewIds.tv_search))
            // the list's end is in sight, so the next page is asked for (here empty)
            assertTrue(host.server.received.any { it.path == "search/search" && it.fields["page"] == "2" && it.fields["keyword"] == "news" })

            // The tile's route (a banner to page 5) opens that page.
            tapRow(host, ViewIds.rc_search_result, 0, ViewIds.ll_search)
            assertTrue(MainScreenTest.shown(host) is HomeFragment)
            // The app/pages request with id 5 shows that the tile's route fetched page 5's
            // content, not only switched fragments.
            assertTrue(host.server.received.any { it.path == "app/pages" && it.fields["id"] == "5" })
        }
    }

    @Test
    fun voiceInputAsksAndroidsRecognizerAndItsTextIsSearched() {
        loggedIn("nav-voice-search").use { host ->
            host.launch()
            host.click(ViewIds.imv_home_search)
            host.view<View>(ViewIds.img_voice_search).performClick()

            // The request is taken from the activity's shadow, and its intent is reused for
            // receiveResult below so that the answer is matched to this request.
            val asked = shadowOf(host.activity).nextStartedActivityForResult
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.action)
            // the same request as the app saw it started; no recognizer here, so the test answers
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, shadowOf(host.app).nextStartedActivity.action)
            assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM,
                asked.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL))

            // Two candidates are offered, and the field check below shows that only the first one,
            // "news", is placed in the search box.
            val heard = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("news", "new"))
            shadowOf(host.activity).receiveResult(asked.intent, Activity.RESULT_OK, heard)
            // Settling lets the delivered result, and the search it triggers, finish before the
            // assertions run.
            host.settle()
            assertEquals("news", host.view<EditText>(ViewIds.edt_search).text.toString())
            assertTrue(host.server.received.any { it.path == "search/search" && it.fields["keyword"] == "news" })
            assertTrue(host.screen().contains("list rc_search_result: 1 items"))
        }
    }
}
