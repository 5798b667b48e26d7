/*
 * Connects a product comment screen to the comment API: it shows the product, posts new comments
 * and loads pages of existing ones. onCreate must run first with a non-null bundle, because it
 * sets the product that every later call reads. submitComment and loadPage each pick one of five
 * endpoints from the product's vitrine and enqueue a Retrofit call. The callbacks report the
 * outcome back to the view.
 */
package ir.braderio.teentaak.View.Fragment.Content.Market.ProductComment

import android.os.Bundle

import com.google.gson.JsonObject

import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Model.catalog.BaseProduct
import ir.braderio.teentaak.Model.catalog.Comment

import app.data.common.BaseResponseModel

import app.settings.AppConfig as SessionHolder

import app.model.types.VitrinType

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The view receives every result; each callback calls it directly, on whatever thread Retrofit
 * delivers callbacks.
 */
class CommentPresenter
    (
    val view: ProductCommentView
) : ProductCommentPresenter {
    // Set only by onCreate with a non-null bundle; reading it before then throws
    // UninitializedPropertyAccessException.
    private lateinit var product: BaseProduct

    override fun onCreate(bundle: Bundle?) {
        if (bundle != null) {
            // The cast throws if "key_data" is missing or holds something other than a
            // BaseProduct.
            product = bundle.getSerializable("key_data") as BaseProduct

            view.showProduct(product)
        }
    }


    // If vitrine matches none of the five VitrinType values, no request is sent and the view is
    // never called back.
    override fun submitComment(id: String, content: String) {

        // Both values go out as plain form fields; the id here is the caller's argument, whereas
        // loadPage uses product.id.
        val text_id = RequestBody.create(MultipartBody.FORM, id)
        val text_private = RequestBody.create(MultipartBody.FORM, content)

        // A 2xx reply with a body is parsed; any other reply passes an empty message to showError.
        val insertComment: Callback<JsonObject> = object : Callback<JsonObject> {
            // A transport failure also ends in an empty message, so the view cannot tell it apart
            // from a rejected reply.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                view.showError("")
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful && response.body() != null) {
                    // Only a success value of exactly 1 counts as sent; for example, 0 routes to
                    // the server's error message.
                    if (response.body()!!.parseCheck().success == 1) {
                        view.onCommentSent()
                    }
                    else {
                        view.showError(response.body()!!.getErrors().message.toString())
                    }
                } else {
                    view.showError("")
                }
            }
        }

        // the comment endpoint depends on the product's vitrine
        if (product.vitrine == VitrinType.vitrin_video.value) {
            val api = ApiClient.getApiService()
            api.commentVitrinVideo(text_id, text_private).enqueue(insertComment)
        } else if (product.vitrine == VitrinType.vitrin_music.value) {
            val api = ApiClient.getApiService()
            api.commentVitrinMusic(text_id, text_private).enqueue(insertComment)
        } else if (product.vitrine == VitrinType.vitrin_book.value) {
            val api = ApiClient.getApiService()
            api.commentVitrinBook(text_id, text_private).enqueue(insertComment)
        } else if (product.vitrine == VitrinType.vitrin_story.value) {
            val api = ApiClient.getApiService()
            api.commentVitrinStory(text_id, text_private).enqueue(insertComment)
        } else if (product.vitrine == VitrinType.vitrin_game.value) {
            val api = ApiClient.getApiService()
            api.commentVitrinGame(text_id, text_private).enqueue(insertComment)
        }
    }


    // The page number is passed through unchanged, and the page size comes from the shared
    // defaultLimit setting.
    override fun loadPage(page: Int) {

        val pageComment: Callback<BaseResponseModel<List<Comment>>> =
            object : Callback<BaseResponseModel<List<Comment>>> {

                // A failed call only hides the loading state; no error is shown, unlike
                // submitComment.
                override fun onFailure(call: Call<BaseResponseModel<List<Comment>>>, t: Throwable) {
                    view.showLoading(false)
                }

                override fun onResponse(
                    call: Call<BaseResponseModel<List<Comment>>>,
                    response: Response<BaseResponseModel<List<Comment>>>
                ) {

                    // Loading is hidden before the body is inspected, so every delivered response
                    // ends it whatever its content.
                    view.showLoading(false)

                    // A non-2xx reply or an empty body does nothing further: the view gets neither
                    // comments nor an error.
                    if (response.isSuccessful && response.body() != null) {

                        if (response.body()!!.success == 1) {
                            // With success 1 but null data, nothing is shown beyond hiding the
                            // loading state.
                            if (response.body()!!.data != null) {
                                view.showComments(response.body()!!.data!!)
                            }
                        } else {
                            // The !! throws if the server reports failure without an errors
                            // object.
                            view.showError(response.body()!!.errors!!.message.toString())
                        }
                    }
                }
            }

        // This is the same five-way dispatch as submitComment; an unmatched vitrine sends nothing,
        // and showLoading(false) is then never called.
        if (product.vitrine == VitrinType.vitrin_video.value) {
            val api = ApiClient.getApiService()
            api.getVideoComment(
                product.id.toString(), page, SessionHolder.getInstance().defaultLimit
            ).enqueue(pageComment)
        } else if (product.vitrine == VitrinType.vitrin_music.value) {
            val api = ApiClient.getApiService()
            api.getMusicComment(
                product.id.toString(), page, SessionHolder.getInstance().defaultLimit
            ).enqueue(pageComment)
        } else if (product.vitrine == VitrinType.vitrin_book.value) {
            val api = ApiClient.getApiService()
            api.getBookComment(
                product.id.toString(), page, SessionHolder.getInstance().defaultLimit
            ).enqueue(pageComment)
        } else if (product.vitrine == VitrinType.vitrin_story.value) {
            val api = ApiClient.getApiService()
            api.getStoryComment(
                product.id.toString(), page, SessionHolder.getInstance().defaultLimit
            ).enqueue(pageComment)
        } else if (product.vitrine == VitrinType.vitrin_game.value) {
            val api = ApiClient.getApiService()
            api.getGameComment(
                product.id.toString(), page, SessionHolder.getInstance().defaultLimit
            ).enqueue(pageComment)
        }


    }

    // Nothing is released or cancelled here, so calls already enqueued can still reach the view
    // afterwards.
    override fun onDestroy() {

    }
}
