/*
 * Shows the text of an event item passed in its arguments and lets the user submit a wallet
 * voucher code. newInstance puts the item into the bundle that loadArguments reads back in
 * onInitView, so the fragment is meant to be created through it. A submitted code is checked
 * locally, then sent with Retrofit's enqueue. The callbacks hide the progress view and show one
 * dialog with the server's error, its success message, or a generic server error.
 */
package ir.braderio.teentaak.View.Fragment.Oauth.voucher

import android.os.Bundle
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Model.EventItem as EventHandler
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MButton
import ir.norsabex.lib.View.MEditText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WalletVoucherFragment : BaseFragment() {

    /**
     * Set only from the arguments bundle. onInitView reads its text right after loadArguments.
     */
    private lateinit var eventHandler: EventHandler

    override fun getLayoutId2() = LayoutIds.fragment_wallet_voucher

    override fun onInitView(savedInstanceState: Bundle?) {
        loadArguments()
        val rules = requireView().findViewById<JustifiedTextView>(ViewIds.tv_wallet_detail)
        rules.text = eventHandler.text

        requireView().findViewById<MButton>(ViewIds.btn_submit_wallet).setOnClickListener {
            submitVoucher()
        }
    }

    private fun loadArguments() {
        arguments?.let {
            // The key must match the one used in newInstance, and the cast expects the same
            // EventItem type stored there.
            eventHandler = it.getSerializable("key_data") as EventHandler
        }
    }

    private fun submitVoucher() {
        val input = requireView().findViewById<MEditText>(ViewIds.et_wallet_active_code)
        // Emptiness is checked on the trimmed text, while the minimum length of 2 is checked on
        // the raw text. Only the trimmed code is sent, for example "  A" passes both checks and
        // "A" is sent.
        if (input.text!!.trim().isEmpty()) {
            Utils.showMessage(
                requireContext(),
                getString(StringIds.wallet_is_empty),
                "",
                getString(StringIds.ok)
            )
        } else if (input.text!!.length < 2) {
            Utils.showMessage(
                requireActivity(),
                getString(StringIds.active_code_error),
                "",
                getString(StringIds.ok)
            )
        } else {

            // Shown before the request. The callbacks hide it once a response or a failure
            // arrives.
            Utils.show(true, requireView().findViewById(ViewIds.pv_wallet));
            ApiClient.getApiService().checkWalletVoucher(input.text.toString().trim())
                .enqueue(object : Callback<JsonObject> {
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        // The fragment may be gone when the request fails, and requireView or
                        // requireActivity then throw IllegalStateException. The try block catches
                        // that and prints it instead of letting it propagate.
                        try {
                            Utils.show(false, requireView().findViewById(ViewIds.pv_wallet));
                            Utils.showMessage(
                                requireActivity(),
                                getString(StringIds.server_error),
                                "",
                                getString(StringIds.ok)
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                    ) {
                        // If the view has been destroyed meanwhile, the response is dropped
                        // without touching the UI.
                        val root = view ?: return
                        Utils.show(false, root.findViewById(ViewIds.pv_wallet));
                        if (response.isSuccessful && response.body() != null) {
                            val responseObj = response.body()!!
                            // The body's status decides the dialog: any value other than 1 shows
                            // the error message, while 1 shows the "message" string from the data
                            // object.
                            if (responseObj.parseCheck().status != 1)
                                Utils.showMessage(
                                    requireActivity(),
                                    responseObj.getErrors().message.toString(),
                                    "",
                                    getString(StringIds.ok)
                                )
                            else
                                Utils.showMessage(
                                    requireActivity(),
                                    responseObj.getData().get("message").asString,
                                    "",
                                    getString(StringIds.ok)
                                )
                        } else {
                            // An unsuccessful HTTP response or an empty body gets the generic
                            // server error text.
                            Utils.showMessage(
                                requireActivity(),
                                getString(StringIds.server_error),
                                "",
                                getString(StringIds.ok)
                            )
                        }
                    }
                })
        }
    }


    companion object Factory {
        /**
         * Stores the item under the "key_data" key that loadArguments reads. putSerializable needs
         * the item to be Serializable, so it survives the fragment being recreated from its
         * arguments.
         */
        fun newInstance(Data: EventHandler): WalletVoucherFragment {
            val bundle = Bundle()
            bundle.putSerializable("key_data", Data)
            val dialog2 = WalletVoucherFragment()
            dialog2.arguments = bundle
            return dialog2
        }

    }

}
