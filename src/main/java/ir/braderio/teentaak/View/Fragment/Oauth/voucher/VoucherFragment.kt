/*
 * Runs a voucher screen where the user types an activation code and a phone number. The pay button
 * checks both lengths, shows a progress view and sends a checkVoucher request, with this fragment
 * as the Retrofit callback. If the server accepts it, a second request loads the user details and
 * parses them into UserRank. The result is stored with setCheckSimple, and a bottom dialog tells
 * the user whether the voucher is active. Views are looked up through a cache that lives with the
 * fragment's view and is emptied in onDestroyView.
 */
package ir.braderio.teentaak.View.Fragment.Oauth.voucher

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.prefs.SessionPrefs.setCheckSimple
import app.model.types.UserStatus
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Model.UserRank
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.R
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MButton
import ir.norsabex.lib.View.MEditText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VoucherFragment : BaseFragment(), Callback<JsonObject> {

    companion object {
        /**
         * The fragment gets an empty arguments Bundle, so nothing needs to be passed in to build
         * it.
         */
        fun create(): VoucherFragment {
            val myFragment = VoucherFragment()
            myFragment.arguments = Bundle()
            return myFragment
        }
    }

    override fun getLayoutId2(): Int =
        LayoutIds.fragment_voucher

    override fun onInitView(bundle: Bundle?) {
        findCachedView<JustifiedTextView>(ViewIds.tv_voucher_description)!!
            .setText(getString(StringIds.voucher_description))
        // The click handler ignores the clicked view and always runs the same submission.
        findCachedView<MButton>(ViewIds.btn_pay)!!.setOnClickListener(::onPayButtonClick)
    }


    private fun onPayButtonClick(view: View) {
        submitVoucher()
    }

    // Validates the entered code and phone number, then sends the voucher check request.
    private fun submitVoucher() {
        val et_active_code = findCachedView<MEditText>(ViewIds.et_pay_active_code)!!
        // The length is taken before trimming, so whitespace counts: " a" passes with length 2 and
        // is sent as "a". A single character shows the code error and no request is made.
        if ((et_active_code.text!!.length < 2)) {
            Utils.showMessage(
                activity!!,
                getString(StringIds.active_code_error),
                "",
                getString(StringIds.ok))
        }else {
            val et_phone = findCachedView<MEditText>(ViewIds.et_pay_phone)!!
            // At least 11 characters are needed, so a 10-digit number shows the phone error
            // instead.
            if ((et_phone.text!!.length < 11)) {
                Utils.showMessage(
                    activity!!,
                    getString(StringIds.phone_pay_eror),
                    "",
                    getString(StringIds.ok)
                )
            } else {
                // The progress view shown here is hidden again at the start of both onResponse and
                // onFailure.
                Utils.show(true, findCachedView<View>(ViewIds.pv_pay)!!)
                ApiProvider.ApiClient.getApiService()
                    .checkVoucher(et_active_code.text.toString().trim(), et_phone.text.toString().trim())
                    .enqueue(this)
            }
        }
    }

    // Loads the user details and tells the user whether the voucher is now active.
    fun checkVoucherStatus(context: Context) {
        // Messages in this method use the passed context, but the dialogs use the fragment's
        // activity, so the dialogs depend on the fragment still being attached.
        ApiProvider.ApiClient.getApiService().getSimpleUserDetail()
            .enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Utils.showMessage(
                        context,
                        context.getString(StringIds.server_error),
                        "",
                        context.getString(StringIds.ok)
                    )
                }

                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    // A non-2xx response or an empty body falls through without any message or
                    // dialog.
                    if (response.isSuccessful && null != response.body()) {
                        // A check value other than 1 means rejection, and the server's error value
                        // is shown as the message text.
                        if (response!!.body()!!.parseCheck().value != 1) {
                            Utils.showMessage(
                                context,
                                response.body()!!.getErrors().value.toString(),
                                "",
                                context.getString(StringIds.ok)
                            )
                        } else {
                            // The data part of the response is deserialized with the shared Gson
                            // instance.
                            val activeRank = ExpensiveObject.mGson.fromJson(
                                response.body()!!.getData(),
                                UserRank::class.java
                            )
                            // This is a case-sensitive string comparison with the enum constant's
                            // name. Any other status, including null, takes the inactive branch.
                            if (activeRank.status.equals(UserStatus.active.name)) {
                                // The flag is saved before the isAdded check, so it is stored even
                                // when the fragment has been detached and no dialog can be shown.
                                setCheckSimple(true, context!!)
                                if (!isAdded) return

                                BottomDialog.Builder(activity!!)
                                    .setContent(getString(StringIds.voucher_active))
                                    .setNegativeText(activity!!.getString(StringIds.ok))
                                    .setNegativeTextColor(
                                        ContextCompat.getColor(
                                            activity!!,
                                            R.color.colorAccent
                                        )
                                    )
                                    .autoDismiss(false).setCancelable(false)
                                    .onNegative(object : BottomDialog.ButtonCallback {
                                        // The dialog is built with autoDismiss(false) and cannot
                                        // be cancelled, so this handler must dismiss it itself
                                        // before navigating back.
                                        override fun onClick(dialog: BottomDialog) {
                                            dialog.dismiss()
                                            activity!!.onBackPressed()
                                        }
                                    })
                                    .show()
                            } else {
                                // Storing false here clears any earlier active flag whenever the
                                // server reports a status other than active.
                                setCheckSimple(false, context!!)
                                if (!isAdded) return
                                BottomDialog.Builder(activity!!)
                                    .setContent(getString(StringIds.voucher_inactive))
                                    .setNegativeText(activity!!.getString(StringIds.ok))
                                    .setNegativeTextColor(
                                        ContextCompat.getColor(
                                            activity!!,
                                            R.color.colorAccent
                                        )
                                    )
                                    .autoDismiss(false).setCancelable(false)
                                    .onNegative(object : BottomDialog.ButtonCallback {
                                        override fun onClick(dialog: BottomDialog) {
                                            dialog.dismiss()
                                            activity!!.onBackPressed()
                                        }
                                    })
                                    .show()
                            }
                        }
                    }
                }
            })

    }

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        // This uses a safe call because the view may already be destroyed, and the error message
        // is skipped when there is no activity.
        findCachedView<View>(ViewIds.pv_pay)?.let { Utils.show(false, it) }
        val act = activity ?: return
        Utils.showMessage(act,
            act.getString(StringIds.server_error),
            "",
            act.getString(StringIds.ok))
    }

    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // Any exception here shows a server error message while the fragment is attached; after
        // it has been detached (activity!! throws) nothing is shown.
        try {
            Utils.show(false, findCachedView<View>(ViewIds.pv_pay)!!)
            // A null body returns after the progress view is hidden, and no message is shown.
            val body = response.body() ?: return
            if(body.parseCheck().value != 1){
                Utils.showMessage(
                    activity!!,
                    response.body()!!.getErrors().value.toString(),
                    "",
                    activity!!.getString(StringIds.ok)
                )            }else{
                // The voucher request only reports acceptance; whether it is active is learned
                // from the follow-up user detail request.
                checkVoucherStatus(activity!!)
            }


        } catch (ex: Exception) {
            activity?.let {
                Utils.showMessage(it, it.getString(StringIds.server_error), "", it.getString(StringIds.ok))
            }
        }
    }

    /**
     * Maps a view id to the view found for it. It holds views only from the current view
     * hierarchy.
     */
    private val viewCache: HashMap<Int, View> = HashMap()

    fun clearViewCache() {
        viewCache.clear()
    }

    // Looks up a view by id once and keeps it for later calls.
    @Suppress("UNCHECKED_CAST")
    fun <T : View?> findCachedView(id: Int): T? {
        // If the fragment has no view or the id is not found, the non-local return gives null and
        // nothing is cached. The as? cast also gives null when the view is not of type T.
        return viewCache.getOrPut(id) { view?.findViewById(id) ?: return null } as? T
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Emptying the cache after the view is destroyed keeps later lookups from returning views
        // of the old layout.
        clearViewCache()
    }
}
