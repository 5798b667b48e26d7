/*
 * Fetches an article's details and its view data by id from NewsApi, each going through the
 * inherited callApi with the caller's callback.
 */
package app.media.repository

import android.content.Context
import app.data.common.BaseRepo.ApiCallback
import app.data.common.BaseRepo
import app.data.common.BaseResponseModel
import ir.braderio.teentaak.Model.Article
import ir.braderio.teentaak.data.remote.NewsApi

class NewsRepo(context: Context, private val newsApi: NewsApi) : BaseRepo(context) {
    suspend fun getNewsDetail(
        id: String, callback: ApiCallback<BaseResponseModel<Article>>
    ) {
        callApi(callback) {
            newsApi.getNewsDetail(id)
        }
    }

    /**
     * The payload is typed Any, so callers receive no typed view data from this call.
     */
    suspend fun getNewsViews(
        id: String, callback: ApiCallback<BaseResponseModel<Any>>
    ) {
        callApi(callback) {
            newsApi.getNewsView(id)
        }
    }
}
