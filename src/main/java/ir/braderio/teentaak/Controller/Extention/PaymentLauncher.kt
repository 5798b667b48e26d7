/*
 * Starts a payment in two stages: a pay function builds a JSON body naming what is bought,
 * requestPaymentToken adds a callback URL and asks the server for a token, and a reply with code 1
 * passes that token to launchPayment. openPaymentUrl then charges the wallet with the token
 * through the injected WalletRepository and opens the returned address in Chrome. Loading state
 * reaches the rest of the app only as showLoading and hideLoading events on the default EventBus,
 * and every success and failure path here posts hideLoading. Errors are shown to the user with
 * Utils.showMessage instead of being returned.
 */
package ir.braderio.teentaak.Controller.Extention

import android.content.Context
import app.main.AppConfig
import app.core.main.R
import app.data.common.CustomResult
import app.media.repository.WalletRepository
import app.settings.EventKeys
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Model.ResponseData
import ir.norsabex.lib.Utils
import org.greenrobot.eventbus.EventBus
import org.koin.java.KoinJavaComponent.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/*
 * Helpers for launching payment flows: a payment token is requested from the server and
 * the payment page obtained for that token is opened in the browser.
 */

fun launchPayment(context: Context, token: String) {
    openPaymentUrl(context, token)
}

private fun requestPaymentToken(context: Context, requestBody: JsonObject) {
    EventBus.getDefault().post(ResponseData(EventKeys.showLoading))
    // The callback is the base URL followed by authenticate/index/ and the app id, and it replaces
    // any callback key already in the body.
    val callBackUrl = AppConfig.baseUrl + "authenticate/index/" + AppConfig.appId
    requestBody.addProperty("callback", callBackUrl)

    ApiClient.getApiService().generateToken(requestBody).enqueue(object : Callback<JsonObject> {
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            EventBus.getDefault().post(ResponseData(EventKeys.hideLoading))
            Utils.showMessage(context, context.getString(R.string.server_error), "", context.getString(R.string.ok))
        }

        override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject>) {
            try {
                // Loading is hidden before parsing, so it closes even when the parsing below
                // throws.
                EventBus.getDefault().post(ResponseData(EventKeys.hideLoading))
                // A null body makes the !! throw, and the catch turns that into the generic server
                // error, so an empty reply is handled like a failed call.
                val result = parseCheck(response.body()!!)
                // Only a code of exactly 1 counts as success; a missing code or any other value
                // shows the server's error message.
                if (null != (result.code) && result.code == 1) {
                    val data: JsonObject = getData(response.body()!!)
                    // A data object without a token key fails here and ends in the catch.
                    val token = data["token"].asString
                    launchPayment(context, token)
                } else {
                    val errors = getErrors(response.body()!!)
                    Utils.showMessage(context, errors.message.toString(), "", context.getString(R.string.ok))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Utils.showMessage(context, context.getString(R.string.server_error), "", context.getString(R.string.ok))
            }
        }
    })
}

/**
 * Each pay function differs only in the keys it sets, and values are sent as the strings given.
 */
fun payCourse(context: Context, course: String) {
    val requestBody = JsonObject().apply { addProperty("course", course) }
    requestPaymentToken(context, requestBody)
}

fun paySubscription(context: Context, subscriptionId: String) {
    val requestBody = JsonObject().apply { addProperty("subscription", subscriptionId) }
    requestPaymentToken(context, requestBody)
}

/**
 * This is the only request with two keys, product and product_type.
 */
fun payProduct(context: Context, product: String, productType: String) {
    val requestBody = JsonObject().apply {
        addProperty("product", product)
        addProperty("product_type", productType)
    }
    requestPaymentToken(context, requestBody)
}

fun payAmount(context: Context, amount: String) {
    val requestBody = JsonObject().apply { addProperty("amount", amount) }
    requestPaymentToken(context, requestBody)
}

fun payReserve(context: Context, reserve_id: String) {
    val requestBody = JsonObject().apply { addProperty("reserve_id", reserve_id) }
    requestPaymentToken(context, requestBody)
}

fun payWebinar(context: Context, webinar: String) {
    val requestBody = JsonObject().apply { addProperty("webinar", webinar) }
    requestPaymentToken(context, requestBody)
}

private fun openPaymentUrl(context: Context, token: String) {
    // The repository is resolved lazily from Koin on its first use, on the next line.
    val walletRepository: WalletRepository by inject(WalletRepository::class.java)
    walletRepository.chargeWallet(token).observeForever { result ->
        when (result.status) {
            CustomResult.Status.LOADING -> PaymentStateNotifier.postLoadingState(true)
            CustomResult.Status.SUCCESS -> {
                PaymentStateNotifier.postLoadingState(false)
                result.data?.let { Utils.openUrlInChrome(context, it) }
            }
            CustomResult.Status.ERROR -> {
                PaymentStateNotifier.postLoadingState(false)
                result.errorMessage?.message?.let {
                    Utils.showMessage(
                        context,
                        it,
                        "",
                        context.getString(R.string.ok)
                    )
                }
            }
        }
    }
}

/**
 * Turns a boolean into the showLoading or hideLoading key, so openPaymentUrl posts the same events
 * that requestPaymentToken posts directly.
 */
private object PaymentStateNotifier {
    fun postLoadingState(isLoading: Boolean) {
        val eventKey = if (isLoading) EventKeys.showLoading else EventKeys.hideLoading
        EventBus.getDefault().post(ResponseData(eventKey))
    }
}
