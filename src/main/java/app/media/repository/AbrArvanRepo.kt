/*
 * Uploads a video description to a channel through AbrArvanApi and exposes the outcome as
 * LiveData. Observers first see a loading state, then either the new video's id as a success or a
 * localized upload error.
 */
package app.media.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import app.data.common.BaseDataSource
import app.data.common.CustomResult
import app.main.AppConfig
import app.main.StringIds
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.data.remote.AbrArvanApi
import ir.norsabex.lib.Utils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect

class AbrArvanRepo(mContext: Context, private val mAbrArvanApi: AbrArvanApi) :
    BaseDataSource(mContext) {
    fun uploadVideo(
        scope: CoroutineScope,
        channelIdAbrArvan: String,
        createVideo: JsonObject
    ): LiveData<CustomResult<String>> {
      // The block runs on the caller scope's context. With a 0L timeout, it is cancelled as soon
      // as the LiveData loses its last observer.
      return   liveData(scope.coroutineContext, 0L) {
            emit(CustomResult.loading())
            callApi {
                mAbrArvanApi.uploadVideoAbrArvan(
                    Utils.getAbrArvanToken(AppConfig.ApiConfig.getConfig()),
                    channelIdAbrArvan,
                    createVideo
                )
            }.collect {
                // Any other status is ignored, since loading was already emitted at the start.
                when (it.status) {
                     CustomResult.Status.SUCCESS -> {
                        val res = it.data
                        // A success with null data emits nothing more, so observers stay on the
                        // loading state.
                        if (res != null) {
                            val id = getData(res).get("id").asString
                            // The id is wrapped in a LiveData and mapped to a success result so
                            // that emitSource forwards it.
                            emitSource(MutableLiveData<String>().apply { value = id }.map { id ->
                                CustomResult.success(id)
                            })
                        }
                    }
                     CustomResult.Status.ERROR -> {
                        // The API's own error details are dropped here, and observers get the same
                        // uploadError string each time.
                        emit(CustomResult.error(CustomResult.ErrorMessage(context.resources
                            .getString(StringIds.uploadError))
                        ))
                    }
                    else -> {}
                }
            }
        }

    }
}
