/*
 * Acts as the flow collector for an upload request, turning each CustomResult it receives into a
 * value on the LiveDataScope it was given. The success message is read through the repository
 * context reached from the coroutine object.
 */
package app.media.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.data.common.CustomResult
import app.main.StringIds
import app.media.repository.MediaRepository.SubmitUploadMediaCoroutine
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import kotlinx.coroutines.flow.FlowCollector

/** Forwards a submitUploadMedia result to the LiveData scope: emits the mapped success message or the error. */
internal class MediaUploadCollector(
    private val coroutine: SubmitUploadMediaCoroutine,
    private val scope: LiveDataScope<CustomResult<Any>>,
) : FlowCollector<CustomResult<JsonObject>> {

    override suspend fun emit(value: CustomResult<JsonObject>) {
        when (value.status) {
            CustomResult.Status.SUCCESS -> {
                value.data?.let {
                    // Code 1 from parseCheck means accepted; any other code emits an error whose
                    // message is the getErrors errorCode as text.
                    if (it.parseCheck().code == 1) {
                        val c: LiveData<CustomResult<Any>> = MutableLiveData<String>().apply {
                            this.value = coroutine.repository.context.getString(StringIds.uploadMediaSuccess)
                        }.map { t -> CustomResult.success(t) }
                        // emitSource swaps the scope's source to this mapped LiveData, so a later
                        // emit or emitSource on the same scope replaces it.
                        scope.emitSource(c)
                    } else {
                        scope.emit(CustomResult.error(CustomResult.ErrorMessage(it.getErrors().errorCode.toString())))
                    }
                }
            }
            // Errors map to the generic request-failed string; other statuses such as loading are
            // ignored.
            CustomResult.Status.ERROR -> {
                scope.emit(
                    CustomResult.error(
                        CustomResult.ErrorMessage(
                            coroutine.repository.context.resources.getString(
                                StringIds.requestFailed
                            )
                        )
                    )
                )
            }
            else -> {}
        }
    }
}
