/*
 * Uploads one multipart file part through the streaming API and exposes the outcome as LiveData of
 * CustomResult states. Inside a liveData builder it emits loading, then maps each result from the
 * callApi flow to a success value or a localized generic error.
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
import ir.braderio.teentaak.data.remote.StreamingApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import okhttp3.MultipartBody

class StreamingRepo(
  mContext: Context,
  private val mStreamingApi: StreamingApi,
) : BaseDataSource(mContext) {
  fun uploadStreamingMedia(
    scope: CoroutineScope,
    vFile: MultipartBody.Part,
  ): LiveData<CustomResult<String>> =
    // No keep-alive timeout: the block is cancelled as soon as it has no observers.
    liveData(scope.coroutineContext, 0L) {
      // Loading is emitted before the request starts, so observers see it first.
      emit(CustomResult.Factory.loading())
      callApi { mStreamingApi.uploadStreamingMedia(vFile) }
        .collect {
          when (it.status) {
            CustomResult.Status.SUCCESS -> {
              // A success whose data is null emits nothing, leaving observers on the loading
              // state.
              it.data?.let { _ ->
                emitSource(
                  MutableLiveData(it.data!!).map {
                    CustomResult.Factory.success(it)
                  },
                )
              }
            }

            // An error result yields the unknown-error string from resources, not any message
            // carried by the result.
            CustomResult.Status.ERROR ->
              emit(
                CustomResult.Factory.error(
                  CustomResult
                    .ErrorMessage(context.resources.getString(StringIds.errorUnknown)),
                ),
              )

            else -> {}
          }
        }
    }
}
