package ir.braderio.teentaak.Controller.Extention

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import app.data.common.CustomResult
import app.main.StringIds
import app.media.repository.GeneralRepo
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.norsabex.lib.Utils
import org.koin.java.KoinJavaComponent.inject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Opens the system share sheet with text. */
private fun shareBody(context: Context, text: String) {
    val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
}

/** Shares text followed, on its own line, by link. */
fun shareText(context: Context, link: String, text: String) {
    shareBody(context, "$text\n$link")
}

/**
 * Shares the link that opens one thing in the app: a home tile (itemId), a service, a product of
 * a vitrine or a course. Empty values and an itemId of 0 stand for "not this kind"; with all of
 * them empty the link opens the app. The server writes the text to share (deep-link/link); its
 * error message is shown instead when it refuses.
 */
fun shareItem(
    context: Context,
    itemId: Int,
    serviceId: String,
    product: String,
    vitrine: String,
    courseId: String
) {
    val generalRepo: GeneralRepo by inject(GeneralRepo::class.java)
    val result = generalRepo.fetchDeepLink(itemId.toString(), serviceId, product, vitrine, courseId)
    result.observeForever(object : Observer<CustomResult<String>> {
        override fun onChanged(value: CustomResult<String>) {
            when (value.status) {
                CustomResult.Status.LOADING -> return
                CustomResult.Status.SUCCESS -> value.data?.let { shareBody(context, it) }
                CustomResult.Status.ERROR -> Utils.showMessage(
                    context, value.errorMessage?.message, "", context.getString(StringIds.ok)
                )
            }
            result.removeObserver(this)
        }
    })
}

fun shareContent(
    context: Context,
    itemId: Int,
    serviceId: String,
    product: String,
    vitrine: String,
    courseId: String
) = shareItem(context, itemId, serviceId, product, vitrine, courseId)

/** A long press on a home tile shares the tile's link. */
fun handleItemLongClick(
    context: Context,
    itemId: Int,
    serviceId: String,
    product: String,
    vitrine: String,
    courseId: String
) = shareItem(context, itemId, serviceId, product, vitrine, courseId)

/** Shares the link that opens the app. */
fun Context.shareApp() = shareItem(this, 0, "", "", "", "")

/**
 * Shares the user's invitation: the server makes the user's reagent (invite) code
 * (user/generate-reagent), and its "text" is shared, or the bare code when it sends no text.
 */
fun Context.inviteFriends() {
    val context = this
    ApiProvider.apiService.generateReagent().enqueue(object : Callback<JsonObject> {
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            Utils.showMessage(context, context.getString(StringIds.server_error), "", context.getString(StringIds.ok))
        }

        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            val body = response.body()
            if (!response.isSuccessful || body == null) {
                Utils.showMessage(context, context.getString(StringIds.server_error), "", context.getString(StringIds.ok))
                return
            }
            if (parseCheck(body).status != 1) {
                Utils.showMessage(context, getErrors(body).message, "", context.getString(StringIds.ok))
                return
            }
            val data = getData(body)
            val invitation = (data.get("text") ?: data.get("reagent"))?.takeIf { it.isJsonPrimitive }
            invitation?.let { shareBody(context, it.asString) }
        }
    })
}
