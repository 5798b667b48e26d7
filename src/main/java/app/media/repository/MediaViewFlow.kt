/*
 * Builds a LiveData for a media view request that reports only loading or failure. A successful
 * call with code 1 emits no success value, so observers keep loading as the latest value.
 */
package app.media.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import app.data.common.CustomResult
import app.main.StringIds
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import kotlinx.coroutines.flow.collect

/** Collects the media view callApi result and forwards non-success API errors to the LiveData emitter. */
internal fun MediaRepository.mediaView(mediaId: String): LiveData<CustomResult<String>> =
    liveData {
        emit(CustomResult.loading())
        callApi {
            getMediaApi().mediaView(mediaId)
        }.collect {
            when (it.status) {
                // Failures reported by callApi become the localized request-failed message rather
                // than the underlying cause.
                CustomResult.Status.ERROR -> emit(
                    CustomResult.error(
                        CustomResult.ErrorMessage(
                            context.resources.getString(
                                StringIds.requestFailed
                            )
                        )
                    )
                )
                CustomResult.Status.SUCCESS -> {
                    it.data?.let {
                        // The inner it shadows the collected result and is the response body; a
                        // null body emits nothing.
                        if (it.parseCheck().code != 1) {
                            emit(CustomResult.error(CustomResult.ErrorMessage(it.getErrors().errorCode.toString())))
                        }
                    }
                }
                else -> {}
            }
        }
    }
