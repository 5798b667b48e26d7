/*
 * Wraps media requests as LiveData of CustomResult for callers that hold a coroutine scope. Most
 * methods start a liveData builder on the caller's coroutine context and forward a LiveData or an
 * upload routine from the shared calls instance. dislikeMedia and deleteUsersMedia instead call
 * MediaApi through callApi themselves and turn the response's status into loading, success or
 * error values. Each call builds a new LiveData, and its block runs only while that LiveData has
 * an active observer.
 */
package app.main.data.repository

import android.content.Context
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import app.main.StringIds
import app.data.common.BaseDataSource
import app.data.common.CustomResult
import app.media.repository.MediaRepository as MediaCalls
import app.media.repository.mediaComment as mediaCommentFlow
import app.media.repository.mediaView
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Model.Comment2
import ir.braderio.teentaak.Model.Media
import ir.braderio.teentaak.Model.TopicCategory
import ir.braderio.teentaak.data.remote.MediaApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * The context goes to BaseDataSource, and the same context and MediaApi also build the calls
 * instance, so both paths use one API client.
 */
class MediaRepository(private val mContext: Context, private val mMediaApi: MediaApi) :
    BaseDataSource(mContext) {
    // The calls each LiveData below runs (getMedia, getMediaComment, the upload coroutines, ...).
    private val calls = MediaCalls(mContext, mMediaApi)

    fun loadTileMedia(
        scope: CoroutineScope,
        tileId: String,
        id: String,
        page: Int
    ): LiveData<CustomResult<List<Media>>> {
        // A timeout of 0 cancels the block as soon as the last observer leaves, instead of after
        // the builder's default delay. A block cancelled before it finishes runs again when an
        // observer returns, so the request can repeat.
        return liveData(scope.coroutineContext, 0) { emitSource(calls.getMedia(tileId, id, page)) }
    }


    fun loadProgramMedia(
        scope: CoroutineScope,
        program: String,
        source: String,
        page: Int

    ): LiveData<CustomResult<List<TopicCategory>>> {
        // Follows the same pattern as loadTileMedia, passing program, source and page unchanged to
        // the category request.
        return liveData(scope.coroutineContext, 0) { emitSource(calls.getMediaCategory(program, source, page)) }
    }


    fun loadPagedMedia(
        scope: LifecycleCoroutineScope,
        page: Int,
        count: Int
    ): LiveData<CustomResult<List<Comment2>>> {
        // Only the coroutineContext of the LifecycleCoroutineScope is used, and page and count go
        // straight to getMediaComment.
        return liveData(scope.coroutineContext, 0) { emitSource(calls.getMediaComment(page, count)) }
    }


    fun likeMedia(
        scope: LifecycleCoroutineScope,
        hashId: String
    ): LiveData<CustomResult<Any>> {
        return liveData(scope.coroutineContext, 0) { emitSource(calls.likeMedia(hashId)) }
    }

    fun dislikeMedia(scope: LifecycleCoroutineScope, hashId: String): LiveData<CustomResult<Any>> {
        return liveData(scope.coroutineContext, 0) {
            // Loading is emitted before the request starts, so observers have a value even if the
            // flow yields nothing usable.
            emit(CustomResult.loading())
            // Each result from the callApi flow is handled as it arrives. Statuses other than
            // SUCCESS and ERROR, such as loading, emit nothing here.
            callApi { mMediaApi.dislikeMedia(hashId) }.collect { result ->
                when (result.status) {
                    CustomResult.Status.SUCCESS -> {
                        result.data?.let {
                            val status = it.parseCheck().status
                            // Only a parsed status of exactly 1 counts as success. A missing
                            // status, or for example 0, gives an error whose text comes from
                            // getErrors() on the same response. A SUCCESS with null data emits
                            // nothing, so loading stays the last value.
                            if (status == null || status != 1) {
                                emit(
                                    CustomResult.error(
                                        CustomResult.ErrorBody(it.getErrors().message.toString())
                                    )
                                )
                            } else
                                // Success carries no payload
                                emitSource(MutableLiveData<Void>().apply { value = null }.map {
                                    // The single null value becomes a success without data;
                                    // emitSource replaces any source added earlier.
                                    CustomResult.successEmpty<Any>()
                                })


                        }
                    }
                    // Failed requests ignore any server message and show the generic request_error
                    // string instead.
                    CustomResult.Status.ERROR -> emit(
                        CustomResult.error(
                            CustomResult.ErrorBody(
                                context.resources.getString(
                                    StringIds.request_error
                                )
                            )
                        )
                    )
                    else -> {
                    }
                }
            }
        }

    }


    /**
     * commentId and commentText are multipart RequestBody parts, passed unchanged to the
     * mediaComment extension imported as mediaCommentFlow.
     */
    fun editComment(
        scope: LifecycleCoroutineScope,
        commentId: RequestBody,
        commentText: RequestBody
    ): LiveData<CustomResult<String>> {
        return liveData(
            scope.coroutineContext,
            0,
            block = { emitSource(calls.mediaCommentFlow(commentId, commentText)) }
        )
    }


    fun removeMedia(scope: CoroutineScope, id: String): LiveData<CustomResult<String>> {
        // The id goes to the mediaView extension on calls, and that LiveData is forwarded as is.
        return liveData(scope.coroutineContext, 0, block = { emitSource(calls.mediaView(id)) })
    }

    /**
     * Handles the response the same way as dislikeMedia. It emits loading first, then an empty
     * success only when the parsed status is 1, the parsed error message otherwise, and the
     * request_error string on an ERROR result.
     */
    fun deleteUsersMedia(scope: CoroutineScope, id: String): LiveData<CustomResult<Any>> {
        return liveData(scope.coroutineContext, 0) {
            emit(CustomResult.loading())
            callApi { mMediaApi.deleteUsersMedia(id) }.collect { result ->
                when (result.status) {
                    CustomResult.Status.SUCCESS -> {
                        result.data?.let {
                            val status = it.parseCheck().status
                            if (status == null || status != 1) {
                                emit(
                                    CustomResult.error(
                                        CustomResult.ErrorBody(it.getErrors().message.toString())
                                    )
                                )
                            } else
                                // Success carries no payload
                                emitSource(MutableLiveData<Void>().apply { value = null }.map {
                                    CustomResult.successEmpty<Any>()
                                })


                        }
                    }
                    CustomResult.Status.ERROR -> emit(
                        CustomResult.error(
                            CustomResult.ErrorBody(
                                context.resources.getString(
                                    StringIds.request_error
                                )
                            )
                        )
                    )
                    else -> {
                    }
                }
            }
        }
    }

    fun uploadMedia(
        scope: CoroutineScope,
        fileId: RequestBody,
        category: RequestBody,
        type: RequestBody,
        title: RequestBody,
        thumbnail: MultipartBody.Part
    ): LiveData<CustomResult<String>> {
        // The value returned by SubmitUploadMediaCoroutine is invoked with this LiveDataScope.
        // Nothing else is emitted here, so any result reaches the returned LiveData only through
        // that call.
        return liveData(
            scope.coroutineContext,
            0,
            block = { calls.SubmitUploadMediaCoroutine(
                fileId,
                category,
                type,
                title,
                thumbnail

            )(this) }
        )
    }


    fun uploadMediaFile(
        scope: LifecycleCoroutineScope,
        fileId: RequestBody,
        category: RequestBody,
        type: RequestBody,
        title: RequestBody,
        vFile: MultipartBody.Part
    ): LiveData<CustomResult<String>> {
        // Works like uploadMedia but through SubmitUploadMediaPictureCoroutine, with the file part
        // vFile in place of thumbnail.
        return liveData(
            scope.coroutineContext,
            0,
            block = { calls.SubmitUploadMediaPictureCoroutine(
                fileId,
                category,
                type,
                title,
                vFile

            )(this) }
        )
    }
}
