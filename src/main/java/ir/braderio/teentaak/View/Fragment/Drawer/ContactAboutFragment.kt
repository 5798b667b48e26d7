/*
 * Fetches either the contact-us or the about text from the API and renders it as right-to-left
 * HTML in a WebView. newInstance stores a key in the arguments, and onInitView reads it before
 * loadContent picks the endpoint. The fragment is its own Retrofit callback. onResponse hides the
 * progress view, checks the status and wraps the content in styled HTML. onFailure shows an
 * ErrorFragment whose retry calls loadContent again.
 */
package ir.braderio.teentaak.View.Fragment.Drawer

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.norsabex.lib.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContactAboutFragment : BaseFragment(), Callback<JsonObject> {

    /**
     * Stays empty if no argument was given, and then loadContent matches neither string and sends
     * no request.
     */
    private var key_id: String = ""
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()
        loadContent()
    }

    override fun getLayoutId2(): Int = LayoutIds.fragment_contact_about

    companion object {
        fun newInstance(type: String): ContactAboutFragment {
            val args = Bundle()
            args.putString("key_id", type)
            val fragment = ContactAboutFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private fun readArguments() {
        arguments?.let { key_id = it.getString("key_id", "") }
    }

    private fun loadContent() {
        // The key is compared against localized resources, so callers must pass the same getString
        // value; for example, getString(StringIds.about) selects getAbout().
        if (key_id == getString(StringIds.contact_us))
            ApiProvider.apiService.getContactUs().enqueue(this)
        else if (key_id == getString(StringIds.about))
            ApiProvider.apiService.getAbout().enqueue(this)
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        // The response can arrive after the fragment is detached, and requireActivity would throw
        // at that point.
        if (!isAdded) return
        ErrorFragment.show(MainViewHolder.containerId, requireActivity(), getString(StringIds.connection_error_message)) {
            loadContent()
        }
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // Unsuccessful HTTP responses and null bodies skip the whole block, so the screen is left
        // unchanged.
        if (response.isSuccessful) response.body()?.let {
            try {
                // The progress view is hidden before the status check, so it disappears for both
                // the content case and the error-message case.
                Utils.show(false, requireView().findViewById(ViewIds.pv_contactUs))
                // Only status 1 loads content; any other value shows the server's error message in
                // a dialog.
                if (it.parseCheck().getStatus() == 1) {
                    val html =
                        "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/Fonts/sh_normal.ttf\")}body {font-family: MyFont;font-size: medium;text-align: justify;direction:rtl}</style></head><body>" +
                                it.getData()
                                    .get("content").asString + "</body></html>"

                    val WebView =
                        requireView().findViewById<View>(ViewIds.wv_content) as WebView
                    WebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "")
                } else Utils.showMessage(
                    requireActivity(),
                    "" + it.getErrors().getMessage(),
                    "",
                    getString(StringIds.ok)
                )
            } catch (e: Exception) {
                // Any exception here, such as a missing view or a missing "content" field, ends
                // handling silently.
                return
            }
        }
    }
}
