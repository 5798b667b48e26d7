package app.media.repository

import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import app.data.common.BaseDataSource
import app.data.common.CustomResult
import app.main.StringIds
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import kotlinx.coroutines.flow.collect
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Media upload repository; each upload emits loading, then the API outcome.
 */
class MediaRepository : BaseDataSource() {

    /**
     * One upload call that emits loading first, then one success or error result built from the
     * API response.
     */
    inner class SubmitUploadMediaCoroutine(
        private val userId     : RequestBody,
        private val companyId  : RequestBody,
        private val title      : RequestBody,
        private val catId      : RequestBody,
        private val mediaFile  : MultipartBody.Part
    ) {
        suspend operator fun invoke(emit: LiveDataScope<CustomResult<Any>>) {
            // Loading is emitted before the request starts, so observers can show progress
            // straight away.
            emit.emit(CustomResult.loading())
            callApi {
                mediaApi.submitUploadMediaPicture(userId, companyId, title, catId, mediaFile)
            }.collect { res ->
                when (res.status) {
                    CustomResult.STATUS.SUCCESS -> {
                        // A success with no body emits nothing further, so the last value seen
                        // stays loading.
                        res.data?.let { json ->
                            val code =  json.parseCheck().code
                            // Only a parsed code of exactly 1 counts as success. A missing code or
                            // any other value becomes an error carrying the server's message.
                            if (code == null || (code ?: 0) != 1) {
                                emit.emit(CustomResult.error(CustomResult.ErrorMessage(json.getErrors().message.toString())))
                            } else {
                                // The success text is set before mapping, so the mapped source
                                // delivers it as soon as it is added.
                                emit.emitSource(
                                    MutableLiveData<String>().also {
                                        it.value = context.getString(StringIds.uploadSuccess)
                                    }.map { CustomResult.success(it) }
                                )
                            }
                        }
                    }
                    // Transport failures show a generic localized message, not server detail.
                    // Other statuses are ignored.
                    CustomResult.STATUS.ERROR -> {
                        emit.emit(CustomResult.error(
                            CustomResult.ErrorMessage(context.resources.getString(StringIds.requestFailed))
                        ))
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Same flow and endpoint as the class above.
     */
    inner class SubmitUploadMediaPictureCoroutine(
        private val userId    : RequestBody,
        private val companyId : RequestBody,
        private val title     : RequestBody,
        private val catId     : RequestBody,
        private val mediaFile : MultipartBody.Part
    ) {
        suspend operator fun invoke(emit: LiveDataScope<CustomResult<Any>>) {
            emit.emit(CustomResult.loading())
            callApi {
                mediaApi.submitUploadMediaPicture(userId, companyId, title, catId, mediaFile)
            }.collect { res ->
                when (res.status) {
                    CustomResult.STATUS.SUCCESS -> {
                        res.data?.let { json ->
                            val code =  json.parseCheck().code
                            if (code == null || (code ?: 0) != 1) {
                                emit.emit(CustomResult.error(CustomResult.ErrorMessage(json.getErrors().message.toString())))
                            } else {
                                emit.emitSource(
                                    MutableLiveData<String>().also {
                                        it.value = context.getString(StringIds.uploadSuccess)
                                    }.map { CustomResult.success(it) }
                                )
                            }
                        }
                    }
                    CustomResult.STATUS.ERROR -> {
                        emit.emit(CustomResult.error(
                            CustomResult.ErrorMessage(context.resources.getString(StringIds.requestFailed))
                        ))
                    }
                    else -> {}
                }
            }
        }
    }

}
