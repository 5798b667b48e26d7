/*
 * DislikeMediaRequest wraps the media API's dislike call, and DislikeMediaCollector turns each
 * result of that call into a value for the caller's LiveData. A body whose parsed status is not 1
 * becomes an error carrying the server's message. Any other body becomes a success carrying null,
 * emitted through a LiveData source. Statuses other than SUCCESS and ERROR emit nothing.
 */
package app.media.repository

import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.data.common.CustomResult
import app.main.StringIds
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import kotlinx.coroutines.flow.FlowCollector
import retrofit2.Response

/** The dislike call MediaRepository.dislikeMedia hands to callApi. */
internal fun DislikeMediaRequest(
    repository: MediaRepository,
    mediaId: String,
): suspend () -> Response<JsonObject> = { repository.getMediaApi().dislikeMedia(mediaId) }

/** Forwards the dislike result to the LiveData scope, as likeMedia does for a like. */
internal class DislikeMediaCollector(
    private val repository: MediaRepository,
    private val scope: LiveDataScope<CustomResult<Any>>,
) : FlowCollector<CustomResult<JsonObject>> {

    override suspend fun emit(value: CustomResult<JsonObject>) {
        when (value.status) {
            CustomResult.Status.SUCCESS -> {
                // A SUCCESS with null data emits nothing, so the observer gets no result for it.
                value.data?.let {
                    // Only a status of exactly 1 counts as success.
                    if (it.parseCheck().status != 1)
                        scope.emit(CustomResult.error(CustomResult.ErrorMessage(it.getErrors().message.toString())))
                    else
                        scope.emitSource(MutableLiveData<Void>().apply { this.value = null }.map { v -> CustomResult.success(v) })
                }
            }
            // The failure's own detail is dropped, and the observer always sees the app's
            // request_failed text.
            CustomResult.Status.ERROR -> scope.emit(
                CustomResult.error(
                    CustomResult.ErrorMessage(repository.context.resources.getString(StringIds.request_failed))
                )
            )
            else -> {}
        }
    }
}
