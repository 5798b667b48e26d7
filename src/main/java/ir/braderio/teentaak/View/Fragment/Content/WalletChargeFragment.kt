/*
 * Shows the account balance passed in through the arguments and offers two ways to add funds:
 * charging a typed amount through payAmount, or redeeming a voucher code in a dialog that calls
 * checkWalletVoucher. newInstance must supply the arguments, because onInitView reads them before
 * it fills the balance view. Every view lookup goes through getViewById, which fills viewCache,
 * and onDestroyView empties that cache. A successful voucher redemption shows the server message
 * and recreates the activity.
 */
package ir.braderio.teentaak.View.Fragment.Content

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.payAmount
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.CenterDialog
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MButton
import ir.norsabex.lib.View.MEditText
import ir.norsabex.lib.View.MTextViewBold
import app.main.AppConfig
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import java.text.DecimalFormat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WalletChargeFragment : BaseFragment() {
    /**
     * Set only by loadArguments, and only when arguments exist; it becomes "" when the bundle has
     * no "key_data" entry.
     */
    private lateinit var accountBalance: String

    /**
     * Maps view ids to the views found for them. It stays null until the first lookup.
     */
    private var viewCache: HashMap<Int, View?>? = null

    companion object {
        /**
         * Stores the balance under "key_data", the same key that loadArguments reads back.
         */
        fun newInstance(data: String): WalletChargeFragment {
            val args = Bundle()
            args.putString("key_data", data)
            val fragment = WalletChargeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private fun loadArguments() {
        arguments?.let {
            accountBalance = it.getString("key_data", "")
        }
    }

    override fun getLayoutId2() = LayoutIds.fragment_wallet_charge

    override fun onInitView(savedInstanceState: Bundle?) {
        // Must run first, because the balance text below reads accountBalance.
        loadArguments()
        // UI
        (getViewById(ViewIds.tv_balance) as MTextViewBold).text = "${accountBalance!!}"

        (getViewById(ViewIds.et_wallet_active_code) as MEditText).hint =
                String.format(getString(StringIds.your_balance_increse),DecimalFormat("#,###").format(AppConfig.ApiConfig.minChargeAmount))

        (getViewById(ViewIds.btn_increase_balance) as MButton).setOnClickListener {
            // The || short-circuits, so toInt is reached only for non-empty text. A value below
            // minChargeAmount shows check_input with the minimum grouped, e.g. 10000 formats as
            // "10,000". Otherwise the raw text goes to payAmount.
            if ((getViewById(ViewIds.et_wallet_active_code) as MEditText).text?.isEmpty() == true || (getViewById(ViewIds.et_wallet_active_code) as MEditText).text?.toString()?.toInt()!! < AppConfig.ApiConfig.minChargeAmount) {
                Utils.showMessage(
                    requireActivity(),
                        String.format(getString(StringIds.check_input),DecimalFormat("#,###").format(AppConfig.ApiConfig.minChargeAmount)),
                    "",
                    getString(StringIds.ok)
                )
            } else
                payAmount(requireActivity(),(getViewById(ViewIds.et_wallet_active_code) as MEditText).text.toString())
        }

        (getViewById(ViewIds.btn_voucher) as MButton).setOnClickListener {
            showChargeDialog()
        }
    }

    /**
     * Inflates the voucher layout and shows it in a CenterDialog. With autoDismiss(false) the
     * dialog stays open after a confirm tap, so a blank code leaves it up while the warning is
     * shown.
     */
    fun showChargeDialog() {
        val factory = requireActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val chargeDialogView = factory.inflate(LayoutIds.dialog_wallet_voucher, null)

        val chargeDialog =
                CenterDialog.Builder(requireActivity())
                        .setCustomView(chargeDialogView)
                        .autoDismiss(false)
                        .setCancelable(true).show()

        val titleText = chargeDialogView.findViewById<JustifiedTextView>(ViewIds.tv_dialog_description)
        titleText.text = getString(StringIds.wallet_voucher_description)

        val btnConfirm = chargeDialogView.findViewById<MButton>(ViewIds.btn_dialog_confirm)
        btnConfirm.setOnClickListener {
            // The code is trimmed, so input made only of whitespace counts as empty.
            if (chargeDialogView.findViewById<MEditText>(ViewIds.et_dialog_wallet_active_code).text!!.trim().isEmpty()) {
                Utils.showMessage(requireActivity(), getString(StringIds.wallet_is_empty), "", getString(
                    StringIds.ok
                ))
            } else {
                // The dialog closes before the request, so any result appears as a separate
                // message.
                chargeDialog.dismiss()
                ApiProvider.ApiClient.getApiService().checkWalletVoucher(chargeDialogView.findViewById<MEditText>(ViewIds.et_dialog_wallet_active_code).text!!.trim().toString()).enqueue(object :
                    Callback<JsonObject> {
                    override fun onFailure(
                        call: Call<JsonObject>,
                        t: Throwable
                    ) {
                        // The callback can arrive after the fragment has left its activity, and
                        // requireActivity would throw in that case.
                        if (activity == null) return
                        Utils.showMessage(requireActivity(), getString(StringIds.server_error), "", getString(
                            StringIds.ok
                        ))
                    }

                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                    ) {
                        if (activity == null) return
                        // An unsuccessful response or an empty body shows nothing.
                        if (response.isSuccessful && response.body() != null) {
                            // A status of 1 counts as success: the message comes from the data
                            // object and the activity is rebuilt. Any other status shows the error
                            // message instead.
                            if (parseCheck(response.body()!!).status == 1) {
                                Utils.showMessage(requireActivity(), getData(response.body()!!).get("message").asString, "", getString(
                                    StringIds.ok
                                ))
                                requireActivity().recreate()
                            } else {
                                Utils.showMessage(requireActivity(), "${getErrors(response.body()!!).message}", "", getString(
                                    StringIds.ok
                                ))
                            }
                        }
                    }
                })
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so they are dropped here and fetched
        // again from the new view.
        clearViewCache()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    // Looks up a view of this fragment by id and caches the result
    fun getViewById(viewId: Int): View? {
        // The map is created lazily, on the first lookup.
        if (viewCache == null) {
            viewCache = HashMap()
        }

        var view = viewCache!![viewId]
        if (view == null) {
            // Returns null without caching while the fragment has no view.
            val rootView = this.view ?: return null
            view = rootView.findViewById(viewId)
            // A null result is stored too, but the null check above makes the next call search
            // again.
            viewCache!![viewId] = view
        }
        return view
    }
}
