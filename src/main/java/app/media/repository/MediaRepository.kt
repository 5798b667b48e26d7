package app.media.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import app.data.common.BaseDataSource
import app.data.common.CustomResult
import app.main.StringIds
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Model.Media
import ir.braderio.teentaak.Model.TopicCategory
import ir.norsabex.lib.Core.ExpensiveObject
import kotlinx.coroutines.flow.collect

/**
 * Each call returns a new LiveData that starts in loading and then settles on success or error.
 * Nothing is cached between calls.
 */
class MediaRepository : BaseDataSource() {

    fun getMedia(userid: String, token: String, typeId: Int): LiveData<CustomResult<List<Media?>>> =
        liveData {
            // Loading is emitted first so observers have a state before the network call finishes.
            emit(CustomResult.loading(null))
            callApi {
                getMediaApi().getMedia(
                    userId = userid,
                    token = token,
                    typeId = typeId
                )
            }.collect {
                when (it.status) {
                    CustomResult.Status.SUCCESS -> {
                        // A SUCCESS with null data emits nothing, so observers stay on the loading
                        // result.
                        it.data?.let { res ->
                            val responseJson = res as JsonObject
                            val statusCode = responseJson.parseCheck().status
                            // a status of 1 marks a successful response
                            if (statusCode == 1) {
                                // asList wraps the parsed array as a fixed-size list, so the
                                // result cannot grow or shrink.
                                val allData = ExpensiveObject.mGson.fromJson(
                                    responseJson.getDataArray(),
                                    Array<Media>::class.java
                                ).asList()
                                val live = MutableLiveData<List<Media?>>()
                                live.value = allData
                                // emitSource keeps this mapped LiveData as the source until a
                                // later emit or emitSource replaces it. live holds exactly one
                                // value, so observers get one success.
                                emitSource(
                                    live.map {
                                        CustomResult.success(it)
                                    }
                                )
                            } else {
                                // The server reported a failure inside a successful HTTP response,
                                // so its own error message is passed on.
                                emit(
                                    CustomResult.error(
                                        CustomResult.ErrorMessage(
                                            responseJson.getErrors().message.toString()
                                        )
                                    )
                                )
                            }
                        }
                    }
                    // Transport failures use a generic localized message because there is no
                    // server text to show. Any status not listed here emits nothing.
                    CustomResult.Status.ERROR -> {

                        emit(
                            CustomResult.error(
                                CustomResult.ErrorMessage(context.resources.getString(StringIds.request_failed))
                            )
                        )
                    }
                }
            }

        }

    fun dislikeMedia(mediaId: String): LiveData<CustomResult<Nothing?>> =
        liveData {
            emit(CustomResult.loading(null))
            // this is the LiveDataScope, handed to the collector so its results reach the returned
            // LiveData.
            callApi(DislikeMediaRequest(this@MediaRepository, mediaId)).collect(
                DislikeMediaCollector(this@MediaRepository,this)
            )
        }

    fun getMediaCategory(
        userId: String,
        token: String,
        typeId: Int
    ): LiveData<CustomResult<List<TopicCategory?>>> =
        liveData {
            // Same flow as getMedia, but the data array is parsed as TopicCategory.
            emit(CustomResult.loading(null))
            callApi {
                getMediaApi().getMediaCategory(
                    userId = userId,
                    token = token,
                    typeId = typeId
                )
            }.collect {
                when (it.status) {
                    CustomResult.Status.SUCCESS -> {
                        it.data?.let { res ->
                            val responseJson = res as JsonObject
                            val statusCode = responseJson.parseCheck().status
                            // a status of 1 marks a successful response
                            if (statusCode == 1) {
                                val allData = ExpensiveObject.mGson.fromJson(
                                    responseJson.getDataArray(),
                                    Array<TopicCategory>::class.java
                                ).asList()
                                val live = MutableLiveData<List<TopicCategory?>>()
                                live.value = allData
                                emitSource(
                                    live.map {
                                        CustomResult.success(it)
                                    }
                                )
                            } else {
                                emit(
                                    CustomResult.error(
                                        CustomResult.ErrorMessage(
                                            responseJson.getErrors().message.toString()
                                        )
                                    )
                                )
                            }
                        }
                    }
                    CustomResult.Status.ERROR -> {

                        emit(
                            CustomResult.error(
                                CustomResult.ErrorMessage(context.resources.getString(StringIds.request_failed))
                            )
                        )
                    }
                }
            }
        }

}
