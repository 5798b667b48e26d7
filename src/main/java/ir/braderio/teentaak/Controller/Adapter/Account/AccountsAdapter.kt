/*
 * Binds one saved account (a UserProfile2) into a list row and handles the row's two taps. Tapping
 * the row posts the profile on the default EventBus under the userProfile key. Tapping the delete
 * icon opens a confirmation BottomDialog whose confirming button calls deleteAccount2. That method
 * sends an asynchronous Retrofit delete request and, when the server's status is 1, asks the
 * DataLoader singleton to remove the account by id. Both taps check the network first and show the
 * check_net message instead when it is unavailable.
 */
package ir.braderio.teentaak.Controller.Adapter.Account

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Model.ResponseData
import ir.braderio.teentaak.Model.UserProfile2
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.CircleImageView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.ProgressView
import app.main.ColorRes
import app.main.DrawableIds
import app.main.StringIds
import app.main.ViewIds
import app.settings.EventKeys
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList

/**
 * Row holder for the account list with no fields of its own; every view is looked up from
 * containerView on each bind, and each bind replaces the click listeners set by the previous one.
 */
class AccountsAdapter(
    containerView: View
) : MoreViewHolder<UserProfile2>(containerView) {

    /**
     * Fills name, phone and picture, then wires the row and delete-icon listeners; payloads is
     * never read, so any rebind redoes the whole row.
     */
    override fun bindData(data: UserProfile2, payloads: List<Any>) {
        containerView.findViewById<MTextView>(ViewIds.tv_account_name).text = data.name
        containerView.findViewById<MTextView>(ViewIds.tv_account_phone).text = data.phone

        // A non-empty pic path is loaded through loadImage together with the row's ProgressView;
        // an empty string sets the placeholder drawable instead, so a row view bound earlier does
        // not keep another account's photo.
        if (data.pic != "") {
            loadImage(
                containerView.findViewById<CircleImageView>(ViewIds.imv_account_user_pic),
                containerView.context,
                data.pic!!,
                containerView.findViewById<ProgressView>(ViewIds.pv_loading_account_pic)
            )
        } else {
            containerView.findViewById<CircleImageView>(ViewIds.imv_account_user_pic).setImageResource(DrawableIds.ic_account_placeholder)
        }

        containerView.findViewById<LinearLayout>(ViewIds.ll_account_item).setOnClickListener {
            // This holder does not open the profile itself; it only posts the bound profile, and
            // whichever subscriber handles the userProfile key acts on it.
            if (AgeFormatter.isNetworkAvailable()) {
                EventBus.getDefault().post(ResponseData(EventKeys.userProfile, data))
            } else
                Utils.showMessage(
                    containerView.context,
                    containerView.context.getString(StringIds.check_net),
                    "",
                    containerView.context.getString(StringIds.ok)
                )
        }
        // The delete icon is appended to the list returned by the DataLoader singleton on every
        // bind, so code that holds that list can reach this row's icon.
        val imgs: ArrayList<ImageView> = DataLoader.getInstance().getDeleteImageViews()
        imgs.add(containerView.findViewById<AppCompatImageView>(ViewIds.imv_account_delete))
        containerView.findViewById<AppCompatImageView>(ViewIds.imv_account_delete).setOnClickListener {
            // Same network check as the row tap, done before the dialog is built so no
            // confirmation is asked for while offline.
            if (AgeFormatter.isNetworkAvailable()) {
                // the negative button ("yes") confirms the deletion
                BottomDialog.Builder(containerView.context)
                    .setContent(containerView.context.getString(StringIds.delete_account))
                    .setNegativeText(containerView.context.getString(StringIds.yes))
                    .setPositiveText(containerView.context.getString(StringIds.no))
                    .setNegativeTextColor(ContextCompat.getColor(containerView.context, ColorRes.dialog_negative_text))
                    .autoDismiss(false)
                    .setCancelable(false)
                    .onNegative(object : BottomDialog.ButtonCallback {
                        // With autoDismiss(false) the dialog stays open until a callback closes
                        // it, so this button dismisses first and only then starts the request for
                        // this row's account id.
                        override fun onClick(dialog: BottomDialog) {
                            dialog.dismiss()
                            deleteAccount2(containerView.context, data.id)
                        }
                    })
                    .onPositive(object : BottomDialog.ButtonCallback {
                        // The declining button only closes the dialog; no request is made.
                        override fun onClick(dialog: BottomDialog) {
                            dialog.dismiss()
                        }
                    })
                    .show()
            } else
                Utils.showMessage(
                    containerView.context,
                    containerView.context.getString(StringIds.check_net),
                    "",
                    containerView.context.getString(StringIds.ok)
                )
        }

    }

    /**
     * Posts showLoading before the request. hideLoading is posted in onFailure and in both
     * onResponse branches.
     */
    private fun deleteAccount2(context: Context, id: Int) {
        // showLoading is posted before enqueue so the loading state is up while the request is in
        // flight; every callback path below must post hideLoading to end it.
        EventBus.getDefault().post(ResponseData(EventKeys.showLoading))
        // The numeric id is sent as a string, e.g. 42 becomes "42"; enqueue runs the call
        // asynchronously and reports to the callback object below.
        ApiProvider.ApiClient.apiService.deleteAccount(id.toString())
            .enqueue(object : Callback<JsonObject> {

                // Network or conversion failures end here: loading is cleared and the generic
                // server_error message is shown, with any exception from doing so printed and
                // swallowed so the callback does not throw.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    try {
                        EventBus.getDefault().post(ResponseData(EventKeys.hideLoading))
                        Utils.showMessage(
                            context,
                            context.getString(StringIds.server_error),
                            "",
                            context.getString(StringIds.ok)
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    // A successful response with a body is parsed; the body is then safe to
                    // force-unwrap. Any other response shows the server error message.
                    if (response.isSuccessful && response.body() != null) {
                        try {
                            // hideLoading is posted before parsing, so the loading state ends even
                            // if parseCheck or getErrors throws into the catch below.
                            EventBus.getDefault().post(ResponseData(EventKeys.hideLoading))
                            val json = response.body()!!
                            // Status 1 counts as success and drops account id from DataLoader; any
                            // other value, e.g. 0, shows the message that getErrors reads from the
                            // same body.
                            when (json.parseCheck().status) {
                                1 -> {
                                    DataLoader.getInstance().removeAccount(id)
                                }
                                else -> {
                                    Utils.showMessage(
                                        context,
                                        json.getErrors().message.toString(),
                                        "",
                                        context.getString(StringIds.ok)
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    } else {
                        // A non-2xx response or an empty body gets the same hideLoading and
                        // server_error handling as onFailure.
                        try {
                            EventBus.getDefault().post(ResponseData(EventKeys.hideLoading))
                            Utils.showMessage(
                                context,
                                context.getString(StringIds.server_error),
                                "",
                                context.getString(StringIds.ok)
                            )
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })
    }

}
