/*
 * Shows a bottom-sheet comment dialog and sends the entered text to a server endpoint chosen by a
 * screen-type string. showCommentDialog builds the dialog, and after show() it attaches a rating
 * listener that writes into a local variable; the submit button reads that variable later. Each
 * private send function wraps the id and text as form request bodies, queues a Retrofit call and
 * reports the result with Utils.showMessage, using parseCheck for the status and getErrors for the
 * message. Service comments also chain a second rating request, which runs only when the comment
 * request returns status 1.
 */
package ir.braderio.teentaak.Controller.Extention

import android.content.Context
import android.view.LayoutInflater
import android.view.View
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
import ir.norsabex.lib.View.MEditText
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Posts a comment to the book endpoint. The call is queued, so the result arrives after this
 * function returns and is shown through the same context.
 */
private fun sendBookComment(context: Context, id: String, valueComment: String){
    // Both values are sent as plain form-typed text parts, so an id of "42" goes to the server as
    // the text 42.
    val idBody = RequestBody.create(okhttp3.MultipartBody.FORM, id)
    val textBody = RequestBody.create(okhttp3.MultipartBody.FORM, valueComment)

    val apiServices = ApiClient.getApiService()
    apiServices.commentVitrinBook(idBody,textBody).enqueue(object : Callback<JsonObject> {
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            Utils.showMessage(context,context.getString(StringIds.server_error),"",context.getString(StringIds.ok))
        }

        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            // The body is read only when the HTTP call succeeded and the body is not null.
            if (response.isSuccessful && response.body() != null) {
                // A parsed status of 1 counts as success. Any other status shows the text that
                // getErrors pulls from the same body.
                if (parseCheck(response.body()!!).status == 1) {
                    Utils.showMessage(
                        context,
                        context.getString(StringIds.submit_comment_send),
                        "",
                        context.getString(StringIds.ok)
                    )
                } else {
                    Utils.showMessage(
                        context,
                        "${getErrors(response.body()!!).message}",
                        "",
                        context.getString(StringIds.ok)
                    )
                }
            }
        }
    })
}
/**
 * The id is passed unchanged to the chosen send function. The type decides both whether the rating
 * bar is visible and which endpoint gets the comment.
 */
fun showCommentDialog(context: Context,id:String,type :String) {
    val inflater: LayoutInflater =
        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    val customView: View = inflater.inflate(LayoutIds.comment_dialog, null)
    // These locals are captured by the button and rating lambdas. The rating stays "0" until the
    // listener attached at the end of this function sees the bar move.
    var rating = "0"
    var comment = ""
    // the rating bar is only shown for service market comments
    if (type.contains(ScreenType.serviceMarketFragment.name)) {
        Utils.show(true, customView.findViewById<RatingBar>(ViewIds.rb_data_rate))
    }else{
        Utils.show(false, customView.findViewById<RatingBar>(ViewIds.rb_data_rate))
    }
    // The labels are mapped to the opposite roles: the negative button carries the submit text and
    // accent colour, and the positive button carries the cancel text. Because autoDismiss is
    // false, the dialog closes only through explicit dismiss calls, so a validation failure can
    // leave it open for correction.
    BottomDialog.Builder(context)
        .setContent(context.getString(StringIds.title_comment_dialog))
        .setCustomView(customView)
        .setNegativeText(context.getString(StringIds.submit_rating_dialog))
        .setPositiveText(context.getString(StringIds.permission_cancel))
        .setNegativeTextColor(ContextCompat.getColor(context, R.color.colorAccent))
        .setPositiveTextColor(ContextCompat.getColor(context, R.color.colorBlack))
        .autoDismiss(false)
        .setCancelable(true)
        .onPositive(object : BottomDialog.ButtonCallback {
            override fun onClick(dialog: BottomDialog) {
                // The cancel action only closes the dialog and sends nothing.
                dialog.dismiss()
            }
        })
        .onNegative(object : BottomDialog.ButtonCallback {
            override fun onClick(dialog: BottomDialog) {

                // The field is looked up at click time, so the text read is whatever the user has
                // typed by then.
                val textComment: MEditText =
                    customView.findViewById(ViewIds.et_comment_dialog)
                // Trimming makes a whitespace-only entry count as empty. The !! assumes the edit
                // text never returns null text.
                comment =textComment.text!!.trim().toString()
                // An empty comment closes the dialog silently, with no request and no message,
                // even for the service type.
                if (comment.isEmpty()){
                    dialog.dismiss()
                    return
                }
                // Each branch needs an exact type name. A type that matches no branch falls
                // through to the dismiss below, so nothing is sent.
                if (type == ScreenType.gameActivity.name) {
                    sendGameComment(context,id,comment)
                }else if (type == ScreenType.bookActivity.name) {
                    sendBookComment(context,id,comment)
                }else if (type == ScreenType.musicActivity.name) {
                    sendMusicComment(context,id,comment)
                }else if (type == ScreenType.videoActivity.name) {
                    sendVideoComment(context,id,comment)
                }else if (type == ScreenType.storyActivity.name) {
                    sendStoryComment(context,id,comment)
                }else if (type == ScreenType.packageActivity.name) {
                    sendPackageComment(context,id,comment)
                }
                else if (type == ScreenType.serviceMarketFragment.name) {
                    // A rating of "0" shows the rating error and returns without dismissing. That
                    // happens when the bar was never touched, or when it was set below one star,
                    // since 0.5 truncates to "0".
                    if (rating.startsWith("0") || rating == "0") {
                        Utils.showMessage(
                            context,
                            context.getString(StringIds.submit_rate_send_error),
                            "",
                            context.getString(StringIds.ok)
                        )
                        return
                    }
                    if (comment.isEmpty()) {
                        Utils.showMessage(
                            context,
                            context.getString(StringIds.submit_comment_send_error),
                            "",
                            context.getString(StringIds.ok)
                        )
                        return
                    }
                    // The rating goes as its whole-star string, for example "4" for four stars.
                    sendServiceComment(context, id,comment, rating)
                }
                // The dialog closes as soon as a request has been queued. The server's answer
                // appears later as its own message dialog.
                dialog.dismiss()
            }
        })
        .show()


    // The listener ignores the fromUser flag, so any rating change updates the captured value.
    // toInt truncates, so 3.5 stars becomes "3".
    val ratingBar :RatingBar= customView.findViewById(ViewIds.rb_data_rate)
    ratingBar.onRatingBarChangeListener =
        RatingBar.OnRatingBarChangeListener { _, p1, _ ->
            rating= p1.toInt().toString()
        }
}

/**
 * Sends a comment to the game endpoint, with the same form parts and result messages as the book
 * sender.
 */
private fun sendGameComment(context: Context, id: String, valueComment: String){
    val idBody = RequestBody.create(okhttp3.MultipartBody.FORM, id)
    val textBody = RequestBody.create(okhttp3.MultipartBody.FORM, valueComment)

    val apiServices = ApiClient.getApiService()
    apiServices.commentVitrinGame(idBody,textBody).enqueue(object : Callback<JsonObject> {
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            Utils.showMessage(context,context.getString(StringIds.server_error),"",context.getString(StringIds.ok))
        }

        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            if (response.isSuccessful && response.body() != null) {
                if (parseCheck(response.body()!!).status == 1) {
                    Utils.showMessage(
                        context,
                        context.getString(StringIds.submit_comment_send),
                        "",
                        context.getString(StringIds.ok)
                    )
                } else {
                    Utils.showMessage(
                        context,
                        "${getErrors(response.body()!!).message}",
                        "",
                        context.getString(StringIds.ok)
                    )
                }
            }
        }
    })
}

/**
 * Sends a comment to the music endpoint, with the same form parts and result messages as the book
 * sender.
 */
private fun sendMusicComment(context: Context, id: String, valueComment: String){
    val idBody = RequestBody.create(okhttp3.MultipartBody.FORM, id)
    val textBody = RequestBody.create(okhttp3.MultipartBody.FORM, valueComment)

    val apiServices = ApiClient.getApiService()
    apiServices.commentVitrinMusic(idBody,textBody).enqueue(object : Callback<JsonObject> {
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            Utils.showMessage(context,context.getString(StringIds.server_error),"",context.getString(StringIds.ok))
        }

        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            if (response.isSuccessful && response.body() != null) {
                if (parseCheck(response.body()!!).status == 1) {
                    Utils.showMessage(
                        context,
                        context.getString(StringIds.submit_comment_send),
                        "",
                        context.getString(StringIds.ok)
                    )
                } else {
                    Utils.showMessage(
                        context,
                        "${getErrors(response.body()!!).message}",
                        "",
                        context.getString(StringIds.ok)
                    )
                }
            }
        }
    })
}

/**
 * Sends a comment to the package endpoint, with the same form parts and result messages as the
 * book sender.
 */
private fun sendPackageComment(context: Context, id: String, valueComment: String){
    val idBody = RequestBody.create(okhttp3.MultipartBody.FORM, id)
    val textBody = RequestBody.create(okhttp3.MultipartBody.FORM, valueComment)

    val apiServices = ApiClient.getApiService()
    apiServices.commentVitrinPackage(idBody,textBody).enqueue(object : Callback<JsonObject> {
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            Utils.showMessage(context,context.getString(StringIds.server_error),"",context.getString(StringIds.ok))
        }

        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            if (response.isSuccessful && response.body() != null) {
                if (parseCheck(response.body()!!).status == 1) {
                    Utils.showMessage(
                        context,
                        context.getString(StringIds.submit_comment_send),
                        "",
                        context.getString(StringIds.ok)
                    )
                } else {
                    Utils.showMessage(
                        context,
                        "${getErrors(response.body()!!).message}",
                        "",
                        context.getString(StringIds.ok)
                    )
                }
            }
        }
    })
}

/**
 * Submits a service comment and then a rating in two requests that run one after the other. The
 * user sees one final message, which comes from whichever step ends the chain.
 */
private fun sendServiceComment(context: Context, id: String, valueComment: String, valueRating: String){

    val idBody = RequestBody.create(okhttp3.MultipartBody.FORM, id)
    val textBody = RequestBody.create(okhttp3.MultipartBody.FORM, valueComment)
    // The rating body is built before the first call and captured by its callback, so the second
    // request reuses this body and idBody.
    val ratingBody = RequestBody.create(okhttp3.MultipartBody.FORM, valueRating)

    val apiServices = ApiClient.getApiService()
    // The first request carries only the id and the comment text. The rating waits for that
    // request to succeed.
    apiServices.commentService(idBody,textBody).enqueue(object : Callback<JsonObject> {
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            Utils.showMessage(context,context.getString(StringIds.server_error),"",context.getString(StringIds.ok))
        }

        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            if (response.isSuccessful && response.body() != null) {
                if (parseCheck(response.body()!!).status == 1) {
                    // The rating request starts only after the comment returned status 1. If this
                    // second call fails, the user sees server_error even though the comment step
                    // succeeded.
                    val apiServicesX = ApiClient.getApiService()
                    apiServicesX.ratingService(idBody, ratingBody).enqueue(object : Callback<JsonObject> {
                        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                            Utils.showMessage(context,context.getString(StringIds.server_error),"",context.getString(StringIds.ok))
                        }

                        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                            if (response.isSuccessful && response.body() != null) {
                                // Only this stage shows the combined success text submit_succses,
                                // not the comment-only text the other senders use.
                                if (parseCheck(response.body()!!).status == 1) {
                                    Utils.showMessage(
                                        context,
                                        context.getString(StringIds.submit_succses),
                                        "",
                                        context.getString(StringIds.ok)
                                    )
                                } else {
                                    Utils.showMessage(
                                        context,
                                        "${getErrors(response.body()!!).message}",
                                        "",
                                        context.getString(StringIds.ok)
                                    )
                                }
                            }
                        }
                    })

                } else {
                    // When the comment is rejected, the rating request is never queued, and only
                    // the comment error is shown.
                    Utils.showMessage(
                        context,
                        "${getErrors(response.body()!!).message}",
                        "",
                        context.getString(StringIds.ok)
                    )
                }
            }
        }
    })
}

/**
 * Sends a comment to the story endpoint, with the same form parts and result messages as the book
 * sender.
 */
private fun sendStoryComment(context: Context, id: String, valueComment: String){
    val idBody = RequestBody.create(okhttp3.MultipartBody.FORM, id)
    val textBody = RequestBody.create(okhttp3.MultipartBody.FORM, valueComment)

    val apiServices = ApiClient.getApiService()
    apiServices.commentVitrinStory(idBody,textBody).enqueue(object : Callback<JsonObject> {
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            Utils.showMessage(context,context.getString(StringIds.server_error),"",context.getString(StringIds.ok))
        }

        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            if (response.isSuccessful && response.body() != null) {
                if (parseCheck(response.body()!!).status == 1) {
                    Utils.showMessage(
                        context,
                        context.getString(StringIds.submit_comment_send),
                        "",
                        context.getString(StringIds.ok)
                    )
                } else {
                    Utils.showMessage(
                        context,
                        "${getErrors(response.body()!!).message}",
                        "",
                        context.getString(StringIds.ok)
                    )
                }
            }
        }
    })
}

/**
 * Sends a comment to the video endpoint, with the same form parts and result messages as the book
 * sender.
 */
private fun sendVideoComment(context: Context, id: String, valueComment: String){
    val idBody = RequestBody.create(okhttp3.MultipartBody.FORM, id)
    val textBody = RequestBody.create(okhttp3.MultipartBody.FORM, valueComment)

    val apiServices = ApiClient.getApiService()
    apiServices.commentVitrinVideo(idBody,textBody).enqueue(object : Callback<JsonObject> {
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            Utils.showMessage(context,context.getString(StringIds.server_error),"",context.getString(StringIds.ok))
        }

        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
            if (response.isSuccessful && response.body() != null) {
                if (parseCheck(response.body()!!).status == 1) {
                    Utils.showMessage(
                        context,
                        context.getString(StringIds.submit_comment_send),
                        "",
                        context.getString(StringIds.ok)
                    )
                } else {
                    Utils.showMessage(
                        context,
                        "${getErrors(response.body()!!).message}",
                        "",
                        context.getString(StringIds.ok)
                    )
                }
            }
        }
    })
}
