/*
 * A screen where the user writes a complaint about one service and sends it to the server.
 * newInstance puts the service id into the arguments, and onInitView reads it back before it wires
 * the send button. A click checks the text, shows a progress view and enqueues a two-part form
 * request with this fragment as its own callback. onResponse and onFailure hide the progress view
 * again, then either show an error or clear the field and show a dialog that leaves the screen.
 * onCreateView and onDestroyView set the window's keyboard mode while the view exists.
 */
package ir.braderio.teentaak.View.Fragment.Content.ServiceMarket

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.core.content.ContextCompat

import cn.jzvd.JZUtils

import com.google.gson.JsonObject

import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.norsabex.lib.R
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.MButton
import ir.norsabex.lib.View.MEditText

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Response

/**
 * The fragment is its own Retrofit callback, so the result of the enqueue in the click handler
 * comes back to onResponse or onFailure below.
 */
class ServiceComplainFragment : BaseFragment(), retrofit2.Callback<JsonObject> {
    /**
     * Stays empty until readArguments runs, and is sent as the second form part.
     */
    private var serviceId = ""

    companion object ServiceComplainFactory {
        /**
         * The id is stored under "key_id", which is the key readArguments later reads with
         * getString.
         */
        fun newInstance(id: String): ServiceComplainFragment {
            val b = Bundle()
            b.putSerializable("key_id", id)
            val f = ServiceComplainFragment()
            f.arguments = b
            return f
        }
    }

    private fun readArguments() {
        if (arguments != null) {
            // getString falls back to "" when the key is missing, so a fragment built without
            // newInstance sends an empty id.
            serviceId = arguments?.getString("key_id", "")!!
        }
    }

    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_service_complain
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        // Must run before the click listener can fire, so that serviceId is filled in before any
        // request is built.
        readArguments()
        setToolbarData(getString(StringIds.service_complain_title))
        requireView().findViewById<MEditText>(ViewIds.et_comment_content).hint = getString(StringIds.service_complain_hint)
        requireView().findViewById<MButton>(ViewIds.btn_send_comment).setOnClickListener {
            // The text is trimmed first, so input made only of spaces, such as "   ", counts as
            // empty and shows the not-found message.
            if (requireView().findViewById<MEditText>(ViewIds.et_comment_content).text.toString()
                    .trim() == ""
            ) {
                Utils.showMessage(
                    requireActivity(),
                    getString(StringIds.service_complain_not_found),
                    "",
                    getString(StringIds.ok)
                )
            } else if (requireView().findViewById<MEditText>(ViewIds.et_comment_content).text!!.length > 1500) {
                // This check counts the untrimmed text, so 1499 letters plus two trailing spaces
                // (1501 characters) is rejected, even though only 1499 characters would be sent.
                Utils.showMessage(
                    requireContext(),
                    getString(StringIds.input_comment_invalid),
                    "",
                    getString(StringIds.ok)
                )
            } else {
                // Shown here and hidden at the top of both onResponse and onFailure, so it stays
                // visible only while the request is pending.
                Utils.show(true, requireView().findViewById(ViewIds.pv_send_comment))
                // The trimmed comment is the first form part and serviceId is the second, in the
                // order serviceComplain takes them.
                ApiClient.getApiService().serviceComplain(
                    RequestBody.create(
                        MultipartBody.FORM,
                        requireView().findViewById<MEditText>(ViewIds.et_comment_content).text.toString().trim()
                    ),
                    RequestBody.create(
                        MultipartBody.FORM,
                        serviceId
                    )
                ).enqueue(this)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Lets the window resize when the keyboard opens while this view exists. onDestroyView
        // sets the mode back.
        JZUtils.getWindow(context).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        JZUtils.getWindow(context).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        super.onDestroyView()
    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        // The answer can arrive after the view or activity is gone. Returning early avoids
        // requireView and requireActivity throwing.
        if (view == null || activity == null) return
        Utils.show(false, requireView().findViewById(ViewIds.pv_send_comment))
        Utils.showMessage(
            requireActivity(),
            getString(StringIds.server_error),
            "",
            getString(StringIds.ok)
        )
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        if (view == null || activity == null) return
        Utils.show(false, requireView().findViewById(ViewIds.pv_send_comment))
        if (response.isSuccessful() && response.body() != null) {
            val serverResponse = parseCheck(response.body()!!)
            // Only status 1 counts as success. Any other status shows the message that getErrors
            // takes from the same body.
            if (serverResponse.status() != 1) {
                Utils.showMessage(
                    requireActivity(),
                    getErrors(response.body()!!).message().toString(),
                    "",
                    getString(StringIds.ok)
                )
            } else {
                // The field is cleared before the dialog opens, so nothing is left to resend.
                requireView().findViewById<MEditText>(ViewIds.et_comment_content).setText("")
                // autoDismiss(false) and setCancelable(false) mean the dialog closes only through
                // its button, which then navigates back.
                BottomDialog.Builder(requireActivity())
                    .setContent(
                        getString(StringIds.submit_commite_send)
                    )
                    .setNegativeText(
                        getString(StringIds.ok)
                    )
                    .setNegativeTextColor(
                        ContextCompat.getColor(
                            requireActivity(),
                            R.color.colorAccent
                        )
                    )
                    .autoDismiss(false).setCancelable(false).onNegative(object :
                        BottomDialog.ButtonCallback { override fun onClick(dialog: BottomDialog) {
                        dialog.dismiss()
                        requireActivity().onBackPressed()
                    } }).show()
            }
        } else {
            Utils.showMessage(
                requireActivity(),
                getString(StringIds.server_error),
                "",
                getString(StringIds.ok)
            )
        }
    }
}
