/*
 * Builds a LiveData that first reports loading, then turns the callApi flow into one outcome: a
 * resource-string success, the server's error code as text, or a generic request-failed message.
 */
package app.media.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import app.data.common.CustomResult
import app.main.StringIds
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import kotlinx.coroutines.flow.collect
import okhttp3.RequestBody

/** Sends a media comment and forwards the collected result to the returned LiveData. */
internal fun MediaRepository.mediaComment(text: RequestBody, id: RequestBody): LiveData<CustomResult<String>> = liveData {
    emit(CustomResult.loading())
    callApi { getMediaApi().mediaComment(text, id) }.collect { result ->
        when (result.status) {
            CustomResult.Status.SUCCESS -> {
                // A success with null data emits nothing, so loading stays the last value; a
                // parseCheck code other than 1 reports the getErrors code.
                result.data?.let { response ->
                    if (response.parseCheck().code != 1) {
                        emit(CustomResult.error(CustomResult.ErrorMessage(response.getErrors().errorCode.toString())))
                    } else emitSource(MutableLiveData<String>().apply {
                        // The success text is wrapped in a MutableLiveData and mapped, then
                        // attached with emitSource rather than emitted directly.
                        value = context.getString(StringIds.mediaCommentSuccess)
                    }.map { CustomResult.success(it) })
                }
            }
            CustomResult.Status.ERROR -> emit(CustomResult.error(CustomResult.ErrorMessage(context.resources.getString(StringIds.requestFailed))))
            else -> {}
        }
    }
}
