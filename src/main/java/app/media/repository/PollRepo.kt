/*
 * Turns two poll endpoints into LiveData streams of CustomResult. Each function emits loading,
 * runs its request through callApi from BaseDataSource, and handles every result that the returned
 * flow yields. When the body's parseCheck code is 1, the data array is parsed with the shared Gson
 * into a list and sent as success. Any other code becomes an error carrying the server's message,
 * and a failed call becomes an error with the requestError string.
 */
package app.media.repository

import android.content.Context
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
import ir.braderio.teentaak.Model.Poll
import ir.braderio.teentaak.Model.PollAnswer
import ir.braderio.teentaak.Model.PollQuestionRef
import ir.braderio.teentaak.data.remote.PollApi
import ir.norsabex.lib.Core.ExpensiveObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect

class PollRepo(mContext: Context, val mPollApi: PollApi) : BaseDataSource(mContext) {
    /**
     * A timeout of 0 makes liveData cancel this block as soon as it loses its last active
     * observer.
     */
    fun getPollList(scope: CoroutineScope, category: String): LiveData<CustomResult<List<Poll>>> = liveData(scope.coroutineContext, 0L) {
        emit(CustomResult.loading())
        val apiResponse = callApi { mPollApi.getPollList(category) }
        // A SUCCESS with a null body emits nothing more, so observers stay on loading.
        apiResponse.collect {
            when (it.status) {
                CustomResult.Status.SUCCESS -> {
                    val dataJson = it.data as JsonObject?
                    if (dataJson != null) {
                        // a response code of 1 means the request succeeded
                        if (dataJson.parseCheck().code == 1) {
                            // The data array is parsed as Array<Poll> and then copied into a List.
                            val parsedList = ExpensiveObject.mGson.fromJson(dataJson.getDataArray(), Array<Poll>::class.java).toList()
                            MutableLiveData<List<Poll>>().apply { value = parsedList }.map { CustomResult.success(it) }.also {
                                // emitSource attaches the mapped LiveData, so observers get
                                // success(parsedList) in place of the earlier loading value.
                                emitSource(it)
                            }
                        } else {
                            emit(CustomResult.error(CustomResult.ErrorMessage(dataJson.getErrors().message.toString())))

                        }
                    }
                }
                CustomResult.Status.ERROR -> {
                    // The server's text is dropped here, and only the requestError string is
                    // shown.
                    emit(CustomResult.error(CustomResult.ErrorMessage(context.resources.getString(StringIds.requestError))))

                }
                else -> {

                }
            }
        }
    }

    /**
     * Works like getPollList, but posts the answers for questionId and returns a list of
     * PollQuestionRef.
     */
    fun sendPollAnswer(scope: CoroutineScope,questionId: Int, answerArray: ArrayList<PollAnswer>): LiveData<CustomResult<List<PollQuestionRef>>> = liveData(scope.coroutineContext, 0L) {
        emit(CustomResult.loading())
        val apiResponse = callApi { mPollApi.sendPollAnswer(questionId, answerArray) }
        apiResponse.collect {
            when (it.status) {
                CustomResult.Status.SUCCESS -> {
                    val dataJson = it.data as JsonObject?
                    if (dataJson != null) {
                        // a response code of 1 means the request succeeded
                        if (dataJson.parseCheck().code == 1) {
                            val parsedList = ExpensiveObject.mGson.fromJson(dataJson.getDataArray(), Array<PollQuestionRef>::class.java).toList()
                            MutableLiveData<List<PollQuestionRef>>().apply { value = parsedList }.map { CustomResult.success(it) }.also {
                                emitSource(it)
                            }
                        } else {
                            emit(CustomResult.error(CustomResult.ErrorMessage(dataJson.getErrors().message.toString())))

                        }
                    }
                }
                CustomResult.Status.ERROR -> {
                    emit(CustomResult.error(CustomResult.ErrorMessage(context.resources.getString(StringIds.requestError))))

                }
                else -> {

                }
            }
        }
    }
}
