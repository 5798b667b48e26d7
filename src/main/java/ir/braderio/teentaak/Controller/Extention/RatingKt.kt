/*
 * Shows a bottom-sheet dialog where the user picks a star rating, then posts that value to one of
 * several rating endpoints chosen by a screen-type name. showRatingDialog inflates the layout and
 * builds and shows the dialog. Only after that does it attach a rating-bar listener, which writes
 * into a local string that the submit callback also reads. On submit, the type string is matched
 * against enum constant names to pick a private sender. Each sender wraps the id and value as form
 * parts, enqueues a Retrofit call, and reports the outcome through Utils.showMessage; the senders
 * differ only in which API method they call.
 */
package ir.braderio.teentaak.Controller.Extention

import android.content.Context
import android.view.LayoutInflater
import android.widget.RatingBar
import androidx.core.content.ContextCompat
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.model.types.VitrinActivityType as ScreenType
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.norsabex.lib.R
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends a book rating; the six senders below repeat this exact shape, so a change to the request
 * or the message handling has to be made in all seven.
 */
private fun sendBookRating(context: Context, id: String, value: String) {
    // The local id shadows the parameter, so the incoming string is read only here; both parts are
    // sent as plain form-typed bodies.
    var id = RequestBody.create(MultipartBody.FORM, (id).toString())
    var rating = RequestBody.create(MultipartBody.FORM, value)

    val api = ApiClient.getApiService()

    // The call runs asynchronously and the callbacks fire later, so context must still be able to
    // show a message when the result arrives.
    api.ratingVitrinBook(
        id!!,
        rating!!

    ).enqueue(object : Callback<JsonObject> {
        // Network errors and failures to convert the body end up here and show only the generic
        // server-error text.
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            Utils.showMessage(context,context.getString(StringIds.server_error),"",context.getString(StringIds.ok))
        }

        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            // A non-2xx status or an empty body matches neither branch, so the user sees no
            // message at all.
            if (response.isSuccessful && response.body() != null) {
                // parseCheck returning code 1 counts as accepted; any other code shows the
                // server's own error message taken from getErrors.
                if (response.body()!!.parseCheck().code == 1) {
                    Utils.showMessage(context,context.getString(StringIds.submit_rate_send),"",context.getString(StringIds.ok))
                }
                else {
                    Utils.showMessage(context,response.body()!!.getErrors().message.toString(),"",context.getString(StringIds.ok))
                }
            }
        }
    })
}

/**
 * type must exactly match one of seven ScreenType constant names; any other string sends nothing,
 * but the dialog still closes on submit.
 */
fun showRatingDialog(context: Context, id: String, type: String) {
    // Shared by the rating-bar listener, which writes it, and the submit callback, which reads it;
    // if the user never moves the bar, "0" is sent.
    var rating = "0"
    var view =
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            LayoutIds.rating_dialog,
            null
        )
    // autoDismiss(false) means the buttons do not close the dialog on their own, so each callback
    // calls dismiss itself; being cancelable lets the user back out without sending anything.
    BottomDialog.Builder(context)
        .setDialogContent(context.getString(StringIds.title_rating_dialog))
        .setDialogCustomView(view)
        .setNegativeText(context.getString(StringIds.submit_rating_dialog))
        .setPositiveText(context.getString(StringIds.permission_cancel))
        .setNegativeTextColor(ContextCompat.getColor(context, R.color.colorAccent))
        .setPositiveTextColor(ContextCompat.getColor(context, R.color.colorBlack))
        .autoDismiss(false)
        .setDialogCancelable(true)
        .onPositive(object : BottomDialog.ButtonCallback {
            override
            fun onClick(dialog: BottomDialog) {
                dialog.dismiss()
            }
        })
        // The negative button submits the rating
        .onNegative(object : BottomDialog.ButtonCallback {
            override
            fun onClick(dialog: BottomDialog) {
                // The comparison is against the enum constant's name, so callers must pass, for
                // example, exactly "gameActivity" rather than a display title.
                if (type == ScreenType.gameActivity.name) {
                    sendGameRating(context,id, rating)
                } else if (type == ScreenType.bookActivity.name) {
                    sendBookRating(context,id, rating)
                } else if (type == ScreenType.musicActivity.name) {sendMusicRating(context,id, rating)}
                else if (type == ScreenType.videoActivity.name) {
                    sendVideoRating(context,id, rating)
                }
                else if (type == ScreenType.storyActivity.name) {
                    sendStoryRating(context,id, rating)
                }
                else if (type == ScreenType.packageActivity.name) {
                    sendPackageRating(context,id, rating)
                }
                else if (type == ScreenType.serviceMarketFragment.name) {
                    sendServiceRating(context,id, rating)
                }

                // The dialog closes as soon as the request is queued, before any reply, so the
                // result message appears after the sheet is gone.
                dialog.dismiss()
            }
        })
        .show()

    // The listener is attached after show(), which works because it only needs to be in place
    // before the user touches the bar; the cast throws if that view is not a RatingBar.
    var ratingBar = view.findViewById(ViewIds.rating_bar) as RatingBar
    ratingBar.onRatingBarChangeListener =
        object : RatingBar.OnRatingBarChangeListener {
            override
            fun onRatingChanged(ratingBar: RatingBar, rateNumber: Float, fromUser: Boolean) {
                // toInt drops the fraction, so a 3.5-star selection is stored as "3"; only values
                // the bar reports through this listener reach the request.
                rating = rateNumber.toInt().toString()
            }
        }
}

/**
 * Game rating sender, built the same way as the book sender but calling the game endpoint.
 */
private fun sendGameRating(context: Context, id: String, value: String) {
    var id = RequestBody.create(MultipartBody.FORM, (id).toString())
    var rating = RequestBody.create(MultipartBody.FORM, value)

    val api = ApiClient.getApiService()

    api.ratingVitrinGame(
        id!!,
        rating!!

    ).enqueue(object : Callback<JsonObject> {
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            Utils.showMessage(context,context.getString(StringIds.server_error),"",context.getString(StringIds.ok))
        }

        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            if (response.isSuccessful && response.body() != null) {
                if (response.body()!!.parseCheck().code == 1) {
                    Utils.showMessage(context,context.getString(StringIds.submit_rate_send),"",context.getString(StringIds.ok))
                }
                else {
                    Utils.showMessage(context,response.body()!!.getErrors().message.toString(),"",context.getString(StringIds.ok))
                }
            }
        }
    })
}

/**
 * Music rating sender; only the API method differs from the book sender.
 */
private fun sendMusicRating(context: Context, id: String, value: String) {
    var id = RequestBody.create(MultipartBody.FORM, (id).toString())
    var rating = RequestBody.create(MultipartBody.FORM, value)

    val api = ApiClient.getApiService()

    api.ratingVitrinMusic(
        id!!,
        rating!!

    ).enqueue(object : Callback<JsonObject> {
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            Utils.showMessage(context,context.getString(StringIds.server_error),"",context.getString(StringIds.ok))
        }

        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            if (response.isSuccessful && response.body() != null) {
                if (response.body()!!.parseCheck().code == 1) {
                    Utils.showMessage(context,context.getString(StringIds.submit_rate_send),"",context.getString(StringIds.ok))
                }
                else {
                    Utils.showMessage(context,response.body()!!.getErrors().message.toString(),"",context.getString(StringIds.ok))
                }
            }
        }
    })
}

/**
 * Package rating sender; reached when type equals the packageActivity name.
 */
private fun sendPackageRating(context: Context, id: String, value: String) {
    var id = RequestBody.create(MultipartBody.FORM, (id).toString())
    var rating = RequestBody.create(MultipartBody.FORM, value)

    val api = ApiClient.getApiService()

    api.ratingVitrinPackage(
        id!!,
        rating!!

    ).enqueue(object : Callback<JsonObject> {
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            Utils.showMessage(context,context.getString(StringIds.server_error),"",context.getString(StringIds.ok))
        }

        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            if (response.isSuccessful && response.body() != null) {
                if (response.body()!!.parseCheck().code == 1) {
                    Utils.showMessage(context,context.getString(StringIds.submit_rate_send),"",context.getString(StringIds.ok))
                }
                else {
                    Utils.showMessage(context,response.body()!!.getErrors().message.toString(),"",context.getString(StringIds.ok))
                }
            }
        }
    })
}

/**
 * Service rating sender; it calls ratingService rather than a Vitrin endpoint and is chosen by the
 * serviceMarketFragment type.
 */
private fun sendServiceRating(context: Context, id: String, value: String) {
    var id = RequestBody.create(MultipartBody.FORM, (id).toString())
    var rating = RequestBody.create(MultipartBody.FORM, value)

    val api = ApiClient.getApiService()

    api.ratingService(
        id!!,
        rating!!

    ).enqueue(object : Callback<JsonObject> {
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            Utils.showMessage(context,context.getString(StringIds.server_error),"",context.getString(StringIds.ok))
        }

        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

            if (response.isSuccessful && response.body() != null) {
                if (response.body()!!.parseCheck().code == 1) {
                    Utils.showMessage(context,context.getString(StringIds.submit_rate_send),"",context.getString(StringIds.ok))
                }
                else {
                    Utils.showMessage(context,response.body()!!.getErrors().message.toString(),"",context.getString(StringIds.ok))
                }
            }
        }
    })
}

/**
 * Story rating sender; the request and message handling match the book sender.
 */
private fun sendStoryRating(context: Context, id: String, value: String) {
    var id = RequestBody.create(MultipartBody.FORM, (id).toString())
    var rating = RequestBody.create(MultipartBody.FORM, value)

    val api = ApiClient.getApiService()

    api.ratingVitrinStory(
        id!!,
        rating!!

    ).enqueue(object : Callback<JsonObject> {
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            Utils.showMessage(context,context.getString(StringIds.server_error),"",context.getString(StringIds.ok))
        }

        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            if (response.isSuccessful && response.body() != null) {
                if (response.body()!!.parseCheck().code == 1) {
                    Utils.showMessage(context,context.getString(StringIds.submit_rate_send),"",context.getString(StringIds.ok))
                }
                else {
                    Utils.showMessage(context,response.body()!!.getErrors().message.toString(),"",context.getString(StringIds.ok))
                }
            }
        }
    })
}

/**
 * Video rating sender; the request and message handling match the book sender.
 */
private fun sendVideoRating(context: Context, id: String, value: String) {
    var id = RequestBody.create(MultipartBody.FORM, (id).toString())
    var rating = RequestBody.create(MultipartBody.FORM, value)

    val api = ApiClient.getApiService()

    api.ratingVitrinVideo(
        id!!,
        rating!!

    ).enqueue(object : Callback<JsonObject> {
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            Utils.showMessage(context,context.getString(StringIds.server_error),"",context.getString(StringIds.ok))
        }

        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            if (response.isSuccessful && response.body() != null) {
                if (response.body()!!.parseCheck().code == 1) {
                    Utils.showMessage(context,context.getString(StringIds.submit_rate_send),"",context.getString(StringIds.ok))
                }
                else {
                    Utils.showMessage(context,response.body()!!.getErrors().message.toString(),"",context.getString(StringIds.ok))
                }
            }
        }
    })
}
