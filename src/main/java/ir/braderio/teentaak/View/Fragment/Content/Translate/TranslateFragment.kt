/*
 * Translates the text typed into edt_persian to Arabic when img_translate is tapped, and opens the
 * speech screen when img_speech is tapped. newInstance stores an EventHandler under key_data, and
 * readArguments casts it back during onInitView. TranslateAPI delivers the result through a
 * listener, which writes it to tv_translate_result only while the fragment still has a view.
 */
package ir.braderio.teentaak.View.Fragment.Content.Translate

import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import app.main.LayoutIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.EventItem as EventHandler
import ir.norsabex.lib.Translate.TranslateAPI
import ir.norsabex.lib.View.MEditText
import ir.norsabex.lib.View.MTextView

class TranslateFragment : BaseFragment() {

    companion object Factory {
         /**
          * putSerializable requires the EventHandler to be Serializable.
          */
         fun newInstance(Data: EventHandler): TranslateFragment {
            val args = Bundle().apply {
                putSerializable(
                    "key_data",
                    Data
                )
            }
            val f = TranslateFragment().apply {
                arguments = args
            }
            return f
        }

    }

    private fun readArguments() {
        arguments?.let {
            // A bundle without key_data makes this cast fail. With no bundle at all, nothing is
            // read.
            it.getSerializable(
                "key_data"
            ) as EventHandler

        }
    }


    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_translate
    }

    /**
     * readArguments runs before any click listener is set, so a bundle without key_data throws
     * here and the screen gets no handlers.
     */
    override fun onInitView(view: Bundle?) {
        readArguments()
        requireView().findViewById<AppCompatImageView>(ViewIds.img_translate)!!.setOnClickListener {
            val edt: MEditText? = requireView().findViewById(ViewIds.edt_persian)
            // Empty input starts no request. The source language is left to detection ("auto") and
            // the target is Arabic.
            if (edt!!.text!!.isNotEmpty()) {
                val translateapi = TranslateAPI(
                    "auto",
                    "ar",
                    edt.text.toString()
                )
                translateapi.setTranslateListener(object : TranslateAPI.TranslateListener {
                    override fun onSuccess(translatedText: String) {
                        // A callback that arrives after the view is destroyed finds view null and
                        // returns without writing anything.
                        val root = this@TranslateFragment.view ?: return
                        val edtf_result: MTextView? = root.findViewById(ViewIds.tv_translate_result)
                        // The !! throws if the layout has no tv_translate_result, while onFailure
                        // uses ?. and skips the write instead.
                        edtf_result!!.text = translatedText
                    }

                    // Failures replace the previous result with the error text.
                    override fun onFailure(ErrorText: String) {
                        val root = this@TranslateFragment.view ?: return
                        val edtf_result: MTextView? = root.findViewById(ViewIds.tv_translate_result)
                        edtf_result?.text = ErrorText
                    }
                })
            }
        }
        requireView().findViewById<AppCompatImageView>(ViewIds.img_speech)!!.setOnClickListener {
            // A new SpeechFragment with an empty bundle is pushed, so the text typed here is not
            // passed on to it.
            fragmentNavigation.pushFragment(
                SpeechFragment.newInstance()
            )
        }


    }

}
