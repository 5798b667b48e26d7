/*
 * Lets the user speak Persian or Arabic through the platform speech recognizer, shows the first
 * recognized phrase and sends it to TranslateAPI. Each of the two layouts builds a free-form
 * recognition intent with its own locale tag and prompt, then starts it with its own request code.
 * onActivityResult picks a branch by that code. It writes the phrase into tv_speech_text, reads it
 * back as the source text and sets the target language, then writes the translation or error text
 * into tv_translate_result.
 */
package ir.braderio.teentaak.View.Fragment.Content.Translate

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.widget.LinearLayout
import android.widget.Toast
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.norsabex.lib.Translate.TranslateAPI
import ir.norsabex.lib.View.MTextView

class SpeechFragment : BaseFragment() {
    /**
     * The Persian layout starts recognition with the _AR code (100) and the Arabic layout with the
     * _FA code (200). In onActivityResult, 100 asks for an Arabic translation and 200 asks for a
     * Persian one.
     */
    private val REQ_CODE_SPEECH_INPUT_AR = 100
    private val REQ_CODE_SPEECH_INPUT_FA = 200

    companion object Factory {
        fun newInstance(): SpeechFragment {
            val args = Bundle().apply {
            }
            val f = SpeechFragment().apply {
                arguments = args
            }
            return f
        }

    }


    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_speech
    }

    override fun onInitView(view: Bundle?) {
        // The !! throws if the layout lacks this view, so onInitView needs fragment_speech to be
        // inflated first.
        requireView().findViewById<LinearLayout>(ViewIds.layout_speech_persian)!!.setOnClickListener {
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE,
                "fa_IR"
            )
            intent.putExtra(
                RecognizerIntent.EXTRA_PROMPT,
                getString(StringIds.speech_prompt)
            )
            // If no app can handle the recognizer intent, a short toast is shown instead of
            // crashing.
            try {
                startActivityForResult(
                    intent,
                    REQ_CODE_SPEECH_INPUT_AR
                )
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    activity, "speech_not_supported", Toast.LENGTH_SHORT
                ).show()
            }
        }
        requireView().findViewById<LinearLayout>(ViewIds.layout_speech_arabic)!!.setOnClickListener {
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            // The Arabic layout requests the "ar-EG" locale, while the Persian layout requests
            // "fa_IR".
            intent.putExtra(
                RecognizerIntent.EXTRA_LANGUAGE,
                "ar-EG"
            )
            intent.putExtra(
                RecognizerIntent.EXTRA_PROMPT,
                getString(StringIds.speech_prompt)
            )
            try {
                startActivityForResult(
                    intent,
                    REQ_CODE_SPEECH_INPUT_FA
                )
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(
                    activity, "speech_not_supported", Toast.LENGTH_SHORT
                ).show()
            }
        }

    }



    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(
            requestCode,
            resultCode,
            data
        )
        // This branch needs both RESULT_OK and non-null data. A cancelled recognition leaves the
        // earlier text and translation as they were.
        if (requestCode == REQ_CODE_SPEECH_INPUT_AR) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val result = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS
                )
                // A missing result list skips the update, and only the first entry of the list is
                // shown.
                result ?.let {
                    it[0]?.let{
                        val edt_result: MTextView? = requireView().findViewById(ViewIds.tv_speech_text)
                        edt_result!!.text = it
                    }
                }
                // The source text is read back from the view, so if no new phrase was written, the
                // text already shown is translated. "auto" is passed as the source language and
                // "ar" as the target.
                val translateapi = TranslateAPI(
                    "auto",
                    "ar",
                    requireView().findViewById<MTextView?>(ViewIds.tv_speech_text)!!.text.toString()
                )
                // Both callbacks reach the views through view?., so a reply that arrives after the
                // fragment's view is gone changes nothing.
                translateapi.setTranslateListener(object : TranslateAPI.TranslateListener {
                    override fun onSuccess(translatedText: String) {
                        val edtf_result: MTextView? = view?.findViewById(ViewIds.tv_translate_result)
                        edtf_result?.text = translatedText
                    }

                    // Failures replace the previous translation with the error text.
                    override fun onFailure(ErrorText: String) {
                        view?.findViewById<MTextView?>(ViewIds.tv_translate_result)?.text = ErrorText
                    }
                })
            }
        } else if (requestCode == REQ_CODE_SPEECH_INPUT_FA
            && resultCode == Activity.RESULT_OK
        ) {
            if (null != data) {
                val result = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS
                )
                result ?.let {
                    it[0]?.let{
                        requireView().findViewById<MTextView?>(ViewIds.tv_speech_text)!!.text = it
                    }
                }

                // The same flow as the first branch, except that "fa" is passed as the target
                // language.
                val translateapi = TranslateAPI(
                    "auto",
                    "fa",
                    requireView().findViewById<MTextView?>(ViewIds.tv_speech_text)!!.text.toString()
                )
                translateapi.setTranslateListener(object : TranslateAPI.TranslateListener {
                    override fun onSuccess(translatedText: String) {
                        view?.findViewById<MTextView?>(ViewIds.tv_translate_result)?.text = translatedText
                    }

                    override fun onFailure(ErrorText: String) {
                        view?.findViewById<MTextView?>(ViewIds.tv_translate_result)?.text = ErrorText
                    }
                })
            }
        }
    }
}
