/*
 * Shows either the contact details or the FAQ of one service as styled HTML in a WebView.
 * newInstance stores the type and id, and onInitView reads them, uses the type as the toolbar
 * title and calls loadContent. loadContent picks the endpoint by comparing the type with localized
 * strings, and this fragment receives the result. A successful body has its "content" field
 * wrapped in a right-to-left page. Failures and unsuccessful replies open ErrorFragment, whose
 * retry calls loadContent again.
 */
package ir.braderio.teentaak.View.Fragment.Content.ServiceMarket

import android.os.Bundle
import android.webkit.WebView

import com.google.gson.JsonObject

import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.norsabex.lib.Utils

import retrofit2.Call
import retrofit2.Response

class ServiceInfoFragment : BaseFragment(), retrofit2.Callback<JsonObject> {
    private var serviceId = ""
    /**
     * Holds a display string, not a code. It must equal service_contact_us or service_faq for
     * loadContent to request anything, and it is also shown as the title.
     */
    private var dataType = ""

    companion object ServiceInfoFactory {
        fun newInstance(type: String, id: String): ServiceInfoFragment {
            val b = Bundle()
            b.putSerializable("key_id", id)
            b.putSerializable("key_data", type)
            val f = ServiceInfoFragment()
            f.arguments = b
            return f
        }
    }

    private fun loadContent() {
        // Compares against localized resources, so a type built under a different locale matches
        // neither branch and no request is sent.
        if (dataType == getString(StringIds.service_contact_us)) {
            ApiClient.getApiService().getServiceContactUs(serviceId)
                .enqueue(this)
        } else if (dataType == getString(StringIds.service_faq)) {
            ApiClient.getApiService().getServiceFaq(serviceId)
                .enqueue(this)
        }
    }

    private fun readArguments() {
        if (arguments != null) {
            // requireArguments cannot throw here because arguments was checked for null just
            // above.
            serviceId = requireArguments().getString("key_id", "")!!
            dataType = requireArguments().getString("key_data", "")!!
        }
    }

    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_service_info
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()
        setToolbarData(dataType)
        loadContent()
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        // Skips the error screen when the fragment is no longer attached, since requireActivity
        // would throw.
        if (!isAdded) return
        ErrorFragment.show(
            MainViewHolder.containerId,
            requireActivity(),
            getString(StringIds.connection_error_message)
        ) { this@ServiceInfoFragment.loadContent() }
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (response.isSuccessful() && response.body() != null) {
            try {
                // The progress view is hidden before parsing, so it also goes away when the reply
                // reports an error.
                Utils.show(false, requireView().findViewById(ViewIds.pv_contact_service))
                val serverResponse = parseCheck(response.body()!!)
                if (serverResponse.status() != 1) {
                    Utils.showMessage(
                        requireActivity(),
                        getErrors(response.body()!!).message().toString(),
                        "",
                        getString(StringIds.ok)
                    )
                } else {
                    // Wraps the content in a right-to-left page that uses the bundled font
                    val html = "<html><head><style type=\"text/css\">@font-face {font-family: MyFont;src: url(\"file:///android_asset/Fonts/sh_normal.ttf\")}body {font-family: MyFont;font-size: medium;text-align: justify;direction:rtl}</style></head><body>" + getData(
                        response.body()!!
                    ).get("content").asString + "</body></html>"

                    // Loads the built page as UTF-8 text/html.
                    requireView().findViewById<WebView>(ViewIds.wv_service_content)
                        .loadDataWithBaseURL("", html, "text/html", "UTF-8", "")
                }
            } catch (ignored: Exception) {
            }
        } else {
            // A non-2xx reply or an empty body goes to the same error screen as a network failure,
            // with the HTTP message as the throwable's text.
            onFailure(call, Throwable(response.message()))
        }
    }
}
