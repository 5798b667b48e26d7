/*
 * Runs the translate tile end to end on a logged-in host. Each test points the translation client
 * at the test server, opens tile 1, and then checks two things: what the server received and what
 * the screens show. The typed path sends the Persian field with target "ar". The speech path goes
 * through ToolHosts.clickForResult, which captures the recognizer intent and hands back a prepared
 * result list, so no real recognizer runs. The second test sends a request and then replaces the
 * screen before the reply is handled.
 */
package app.tools

import android.content.Intent
import android.speech.RecognizerIntent
import android.widget.TextView
import app.account.AccountHosts
import app.main.ViewIds
import app.start.AppHost
import app.start.MainScreenTest
import ir.braderio.teentaak.View.Fragment.Content.Translate.SpeechFragment
import ir.braderio.teentaak.View.Fragment.Content.Translate.TranslateFragment
import ir.norsabex.lib.Translate.TranslateAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Translation (server/tools, tile 1; the translation service is the stand-in server too): typed
 * Persian to Arabic, and speech through Android's speech intent, Arabic to Persian and back.
 */
@RunWith(RobolectricTestRunner::class)
class TranslateTest {

    @Test
    fun typedTextAndSpeechAreTranslated() {
        ToolHosts.host("tools").use { host ->
            TranslateAPI.url = host.server.baseUrl
            // TranslateAPI.url is global state, so each test sets it to its own host's server
            // before launching.
            host.launch()
            AccountHosts.tapTile(host, 1)
            assertTrue(MainScreenTest.shown(host) is TranslateFragment)
            // Nothing typed: nothing is sent.
            host.click(ViewIds.img_translate)
            assertFalse(host.server.received.any { it.path == "translate" })

            host.type(ViewIds.edt_persian, "سلام")
            host.click(ViewIds.img_translate)
            // The request carries the text in field q and the target language in field target;
            // typed Persian goes out with target "ar".
            assertTrue(host.server.received.any { it.path == "translate" && it.fields["q"] == "سلام" && it.fields["target"] == "ar" })
            assertEquals("مرحبا", host.view<TextView>(ViewIds.tv_translate_result).text.toString())

            host.click(ViewIds.img_speech)
            // The speech screen replaces the translate screen, so the fragment is looked up again
            // rather than reused.
            val speech = MainScreenTest.shown(host) as SpeechFragment
            val arabic = say(host, speech, ViewIds.layout_speech_arabic, "مرحبا")
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, arabic.action)
            // Each speech button sets its own language extra: "ar-EG" here and "fa_IR" for
            // Persian, so one uses a hyphen and the other an underscore.
            assertEquals("ar-EG", arabic.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
            assertEquals("مرحبا", text(speech, ViewIds.tv_speech_text))
            // The recognized words are sent for translation at once, this time with target "fa".
            assertTrue(host.server.received.any { it.path == "translate" && it.fields["q"] == "مرحبا" && it.fields["target"] == "fa" })
            assertEquals("سلام", text(speech, ViewIds.tv_translate_result))

            val persian = say(host, speech, ViewIds.layout_speech_persian, "سلام")
            assertEquals("fa_IR", persian.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE))
            // The same result view shows whichever direction ran last, so after Persian speech it
            // holds the Arabic again.
            assertEquals("مرحبا", text(speech, ViewIds.tv_translate_result))
        }
    }

    @Test
    fun leavingBeforeTheTranslationArrivesDoesNotCrash() {
        ToolHosts.host("tools").use { host ->
            TranslateAPI.url = host.server.baseUrl
            host.launch()
            AccountHosts.tapTile(host, 1)
            host.type(ViewIds.edt_persian, "سلام")
            // The answer arrives once the speech screen has replaced this one.
            host.view<android.view.View>(ViewIds.img_translate).performClick()
            // The request is already on record, but its answer is handled only after this click
            // has swapped in the speech screen. The test passes if handling that late reply throws
            // nothing.
            host.click(ViewIds.img_speech)
            assertTrue(host.server.received.any { it.path == "translate" })
            assertTrue(MainScreenTest.shown(host) is SpeechFragment)
        }
    }

    /**
     * Builds a recognizer answer with one entry under EXTRA_RESULTS and clicks the button inside
     * the speech fragment's own view. It returns the intent the screen asked for, and that answer
     * is delivered as RESULT_OK.
     */
    private fun say(host: AppHost, speech: SpeechFragment, button: Int, words: String): Intent {
        val heard = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(words))
        return ToolHosts.clickForResult(host, speech.requireView().findViewById(button), heard)
    }

    /**
     * Looks the view up inside the speech fragment's view, so the lookup is scoped to that
     * fragment.
     */
    private fun text(speech: SpeechFragment, id: Int) = speech.requireView().findViewById<TextView>(id).text.toString()
}
