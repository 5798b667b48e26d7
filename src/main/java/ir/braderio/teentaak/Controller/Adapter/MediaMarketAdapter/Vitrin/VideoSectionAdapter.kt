/*
 * Binds a Video item into a list row and decides whether it can play at once or must first be paid
 * for from a wallet. bindData picks one of three paths: playable items set up the player, unpaid
 * items with a balance of "0" get an activation prompt, and other unpaid items get a purchase
 * confirmation. The activation prompt leads to a code-entry dialog whose code is sent to
 * checkWalletVoucher. Confirming a purchase calls reduceWallet, which sets up the player only when
 * the server reports status 1. Every server reply arrives through an asynchronous Retrofit
 * callback and is reported with Utils.showMessage on the row's context.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat

import cn.jzvd.JzvdStd

import com.google.gson.JsonObject

import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Model.catalog.Video
import ir.norsabex.lib.R
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.CenterDialog
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MButton
import ir.norsabex.lib.View.MEditText
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreViewHolder

import app.main.StringIds
import app.main.LayoutIds
import app.main.ViewIds
import app.model.types.VitrinType

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Row holder for Video items; every dialog and request it starts uses containerView's context, so
 * the row view must still be attached to a live context when callbacks fire.
 */
class VideoSectionAdapter(containerView: View) : MoreViewHolder<Video>(containerView) {


    /**
     * The sheet neither auto-dismisses nor cancels, so only its two buttons close it. The negative
     * button, labelled ok, opens code entry and the positive one, labelled skip, just closes the
     * sheet.
     */
    fun showActivateDialog() {
        BottomDialog.Builder(containerView.context!!)
                .setContent(containerView.context.getString(StringIds.wallet_message_dialog_active))
                .setNegativeText(containerView.context.getString(StringIds.ok))
                .setNegativeTextColor(ContextCompat.getColor(containerView.context!!, R.color.colorAccent))
                .setPositiveText(containerView.context.getString(StringIds.skip))
                .autoDismiss(false).setCancelable(false)
                .onNegative(object : BottomDialog.ButtonCallback {
                    override fun onClick(dialog: BottomDialog) {
                        showActivationCodeDialog()
                        dialog.dismiss()
                    }
                })
                .onPositive(SkipDismissCallback())
                .show()
    }


    fun showActivationCodeDialog() {
        val layoutInflater = containerView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Inflated with a null parent, so the layout's root layout params are not resolved against
        // any container.
        val customView = layoutInflater.inflate(LayoutIds.dialog_wallet_active, null)
        // Unlike the bottom sheets, this dialog can be cancelled with back or an outside tap,
        // which closes it without sending anything. With autoDismiss off, the submit handler has
        // to dismiss it itself.
        val dialog = (CenterDialog.Builder(containerView.context!!)
                .setCustomView(customView)
                .autoDismiss(false)
                .setCancelable(true))
                .show()

        customView.findViewById<JustifiedTextView>(ViewIds.tv_dialog_wallet_active_message).apply {
            text = containerView.context.getString(StringIds.wallet_active_code_message)
        }

        customView.findViewById<MButton>(ViewIds.btn_dialog_wallet_active_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The dialog closes before the request goes out; customView is still referenced
                // locally, so the entered text can be read after dismissal.
                dialog.dismiss()
                val apiService = ApiProvider.ApiClient.getApiService()
                // The code is trimmed before sending, so " AB12 " goes out as "AB12". An empty
                // field is still sent as an empty string.
                val call: Call<JsonObject> = apiService.checkWalletVoucher(customView.findViewById<MEditText>(ViewIds.et_dialog_wallet_active_code).text!!.trim().toString())
                call.enqueue(object : Callback<JsonObject> {
                    // Covers network errors and bodies that fail to parse, showing the same
                    // generic server error as a non-2xx status.
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Utils.showMessage(containerView.context, containerView.context.getString(StringIds.server_error), "", containerView.context.getString(StringIds.ok))

                    }

                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        // A failed HTTP status shows a server error and a null body shows nothing.
                        // Only a parsed status of 1 counts as an accepted voucher.
                        if (response.isSuccessful) {
                            if (response.body() != null) {
                                if (parseCheck(response.body()!!).status == 1) {
                                    // On success the text shown is the data object's message
                                    // field, not a local string.
                                    Utils.showMessage(containerView.context!!, getData(response.body()!!).get("message").asString, "", containerView.context.getString(StringIds.ok))
                                } else {
                                    Utils.showMessage(containerView.context, getErrors(response.body()!!).message.toString(), "", containerView.context.getString(StringIds.ok))
                                }
                            }
                        } else {
                            Utils.showMessage(containerView.context, containerView.context.getString(StringIds.server_error), "", containerView.context.getString(StringIds.ok))
                        }
                    }

                })
            }

        })


    }


    /**
     * payloads are ignored, so every bind, full or partial, runs the whole decision again.
     * Rebinding an unpaid row therefore shows its dialog again.
     */
    override fun bindData(data: Video, payloads: List<Any>) {
        // Only an explicit false for bought, with a nonzero price, gates the video. A null
        // bought falls through to playback, and a null userLog throws.
        if (data.userLog!!.bought == false && data.price != 0) {
            // Balance is compared as text, so only the exact string "0" opens activation. "0.0" or
            // "00" go to the purchase confirmation instead.
            if (data.wallet!!.balance == "0") {
                showActivateDialog()
            } else {
                showWalletConfirmDialog(data)
            }

        } else {
            // The stream address is built, but the player is set up with the item's guid
            val url = "https://stream.example:8081/" + data.link!!.id!! + "/playlist.m3u8"
            containerView.findViewById<JzvdStd>(ViewIds.section_video_player).setUp(data.guid, data.title, 1)
        }

        // Poster and title are set on every bind whatever branch ran above, on the section_video
        // view rather than section_video_player. A null thumbnail throws.
        containerView.findViewById<JzvdStd>(ViewIds.section_video)!!.posterImageView.loadImageWithCallback(containerView.context, data.thumbnail!!)
        containerView.findViewById<JzvdStd>(ViewIds.section_video)!!.titleTextView.visibility = View.VISIBLE
        containerView.findViewById<MTextViewBold>(ViewIds.tv_section_video_name).text = data.title

    }


    /**
     * Dismiss-only handler for the activation sheet's skip button.
     */
    class SkipDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }


    /**
     * Dismiss-only handler for the purchase sheet's skip button, identical in behaviour to
     * SkipDismissCallback.
     */
    class WalletDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }


    /**
     * Same locked-sheet pattern as showActivateDialog, but the negative button, labelled yes,
     * confirms the purchase.
     */
    fun showWalletConfirmDialog(data: Video) {
        BottomDialog.Builder(containerView.context!!)
                .setContent(containerView.context.getString(StringIds.wallet_message_dialog))
                .setNegativeText(containerView.context.getString(StringIds.yes))
                .setNegativeTextColor(ContextCompat.getColor(containerView.context!!, R.color.colorAccent))
                .setPositiveText(containerView.context.getString(StringIds.skip))
                .autoDismiss(false).setCancelable(false)
                .onNegative(object : BottomDialog.ButtonCallback {
                    override fun onClick(dialog: BottomDialog) {
                        // Balance must parse as a whole number or toInt throws. When price
                        // exceeds it, the dialog just closes with no message and no request.
                        if (data.price <= data.wallet!!.balance!!.toInt()) {
                            // For example, price 30 and balance "50" give 30 <= 50, so the
                            // deduction request is sent. The server's status still decides whether
                            // playback is unlocked.
                            reduceWallet(data)
                        }
                        dialog.dismiss()
                    }
                })
                .onPositive(WalletDismissCallback())
                .show()

    }


    /**
     * Asks the server to charge the wallet for this item, sending its id and the vitrin_video type
     * through DataLoader's parameter builder. Unlike the voucher check, a non-2xx status or a null
     * body shows nothing here.
     */
    fun reduceWallet(data: Video) {
        val apiService = ApiProvider.ApiClient.getApiService()
        val call: Call<JsonObject> = apiService.getWalletReduce(DataLoader.Companion.getInstance().getWalletReduceParams(data.id.toString(), VitrinType.vitrin_video.toString()))
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    if (response.body() != null) {
                        if (parseCheck(response.body()!!).status == 1) {
                            val url = "https://stream.example:8081/" + data.link!!.id!! + "/playlist.m3u8"
                            // Same player setup as the playable branch of bindData, so the row
                            // becomes playable right away without being rebound.
                            containerView.findViewById<JzvdStd>(ViewIds.section_video_player).setUp(data.guid, data.title, 1)
                        } else {
                            // Any status other than 1 shows the server's error message, for
                            // example when the balance has changed since the item was bound.
                            Utils.showMessage(containerView.context, getErrors(response.body()!!).message.toString(), "", containerView.context.getString(StringIds.ok))
                        }
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Utils.showMessage(containerView.context, containerView.context.getString(StringIds.server_error), "", containerView.context.getString(StringIds.ok))

            }

        })
    }

}
