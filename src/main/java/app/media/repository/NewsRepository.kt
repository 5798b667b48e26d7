/*
 * Turns NewsApi calls into LiveData streams of CustomResult for observers. Each method first emits
 * loading, then runs the call through callApi and collects its results. A success body with a
 * success flag of 1 becomes a model list. Any other flag becomes an error carrying the server's
 * reason, and an ERROR status becomes a localized connection-error message. Lists reach observers
 * by wrapping them in a MutableLiveData mapped to a success result and passing it to emitSource.
 * Each LiveData runs in the caller's scope context.
 */
package app.media.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import app.data.common.BaseDataSource
import app.data.common.BaseResponseModel
import app.data.common.CustomResult
import app.main.StringIds
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Model.Article
import ir.braderio.teentaak.Model.Comment2
import ir.braderio.teentaak.data.remote.NewsApi
import ir.norsabex.lib.Core.ExpensiveObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect

class NewsRepository(context: Context, mNewsApi: NewsApi) : BaseDataSource(context) {
    private val newsApi = mNewsApi

    fun getNews(
        scope: CoroutineScope,
        query: Map<String, String>
    ): LiveData<CustomResult<List<Article>>> {
        // A zero timeout cancels the block as soon as no observer is active, and it restarts from
        // the loading emission if it had not finished.
        return liveData(scope.coroutineContext, 0L) {
            emit(CustomResult.factory.loading())
            @Suppress("UNCHECKED_CAST")
            callApi {
                newsApi.getNews(query)
            }.collect { result ->
                when (result.status) {
                    CustomResult.Status.SUCCESS -> {
                        // Null data ends this branch without emitting, so observers keep the
                        // loading value.
                        val jsonObject = result.data as JsonObject?
                        jsonObject?.let {
                            val success = jsonObject.parseCheck().success
                            // Only a success flag of 1 parses articles; any other value reports
                            // the error code as text, so code 401 becomes "401".
                            if (success == 1) {
                                // mGson.fromJson parses the data array into an Article array,
                                // which is then turned into a list.
                                val array = ExpensiveObject.mGson.fromJson(
                                    jsonObject.getDataArray(),
                                    Array<Article>::class.java
                                ).toList()
                                val mutableLiveData = MutableLiveData<List<Article>>()
                                mutableLiveData.value = array
                                // emitSource drops any source added earlier and forwards the
                                // mapped success value to observers.
                                val transformed = mutableLiveData.map { CustomResult.factory.success(it) }
                                emitSource(transformed)
                            } else {
                                val message = jsonObject.getErrors().code.toString()
                                emit(CustomResult.factory.error(CustomResult.ErrorMessage(message)))
                            }
                        }
                    }
                    CustomResult.Status.ERROR -> {
                        // Transport failures show the localized connection error instead of server
                        // text.
                        val message = context.resources.getString(StringIds.connectionError)
                        emit(CustomResult.factory.error(CustomResult.ErrorMessage(message)))
                    }
                    else -> {}
                }
            }
        }
    }

    fun getNewsComment(
        scope: CoroutineScope,
        id: String,
        page: Int
    ): LiveData<CustomResult<List<Comment2>>> {
        return liveData(scope.coroutineContext, 0L) {
            emit(CustomResult.factory.loading())
            callApi { newsApi.getNewsComment(id, page) }.collect { result ->
                when (result.status) {
                    CustomResult.Status.SUCCESS -> {
                        val body: BaseResponseModel<*> = result.data!! as BaseResponseModel<*>
                        if (body.success == 1) {
                            val data: List<Comment2>? =
                                body.data as List<Comment2>?
                            data?.let {
                                val mutableLiveData = MutableLiveData<List<Comment2>>()
                                mutableLiveData.value = it
                                val transformed = mutableLiveData.map { CustomResult.factory.success(it) }
                                emitSource(transformed)
                            }
                        } else {
                            // Unlike getNews, this reports the error's message text rather than
                            // its code.
                            val message = body.errors!!.message.toString()
                            emit(CustomResult.factory.error(CustomResult.ErrorMessage(message)))
                        }
                    }
                    CustomResult.Status.ERROR -> {
                        val message = context.resources.getString(StringIds.connectionError)
                        emit(CustomResult.factory.error(CustomResult.ErrorMessage(message)))
                    }
                    else -> {}
                }
            }
        }
    }
}
