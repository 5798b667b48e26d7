/*
 * Fetches one media item by id from MediaApi for callers that receive results through a callback.
 */
package app.media.repository

import android.content.Context
import app.data.common.BaseRepo.ApiCallback
import app.data.common.BaseRepo
import app.data.common.BaseResponseModel
import ir.braderio.teentaak.Model.Media
import ir.braderio.teentaak.data.remote.MediaApi

class MediaRepo(context: Context, private val mediaApi: MediaApi) : BaseRepo(context) {

    suspend fun getMediaById(
        id: String, callback: ApiCallback<BaseResponseModel<Media>>
    ) {
        // The request is passed as a lambda, so callApi decides whether and when it runs.
        callApi(callback) {
            mediaApi.getMediaById(id)
        }
    }

}
