package app.media.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import app.data.common.BaseRepository
import app.data.common.CustomResult
import app.data.common.CustomResult.ErrorMessage
import app.main.StringIds
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Model.Comment
import ir.braderio.teentaak.data.remote.MediaApi
import ir.norsabex.lib.Core.ExpensiveObject
import kotlinx.coroutines.flow.collect
import okhttp3.RequestBody

class MediaRepository(private val mediaApi: MediaApi) : BaseRepository() {

    fun getMediaComment(
        status: Int,
        userId: Int
    ): LiveData<CustomResult<List<Comment>>> = liveData {
        emit(CustomResult.loading())

       // Statuses other than SUCCESS and ERROR are ignored, since loading was already emitted.
       callApi { mediaApi.getMediaComment(status, userId) }.collect { result ->

            when (result.status) {
                CustomResult.Status.SUCCESS -> {
                    val res: JsonObject? = result.data
                    // With a null body nothing more is emitted, so observers stay on the loading
                    // state.
                    res?.let {
                        val gson = ExpensiveObject.mGson
                        // The whole data array is parsed into Comment objects, then copied into a
                        // list.
                        val data = gson.fromJson(getDataArray(it), Array<Comment>::class.java)
                        val comments = data.toList()
                        // emitSource replaces any earlier source, and a later emit in this block
                        // would detach it. The list is set before mapping, so observers get the
                        // success value at once.
                        emitSource(comments.let { success ->
                            val source = MutableLiveData<List<Comment>>()
                            source.value = success
                            Transformations.map(source) { CustomResult.success(it) }
                        })

                    }

                }
                // Any failed call maps to one fixed localized message; the server's own text is
                // not shown.
                CustomResult.Status.ERROR -> emit(CustomResult.error(ErrorMessage(context.resources.getString(StringIds.request_failed))))
                else -> {}
            }
       }

        }


    fun likeMedia(id: String): LiveData<CustomResult<Void>> = liveData {
        emit(CustomResult.loading())

        callApi { mediaApi.likeMedia(id) }.collect { result ->
            when (result.status) {
                CustomResult.Status.SUCCESS -> {
                    val res: JsonObject? = result.data
                    res?.let {
                        val status = it.parseCheck().data

                        // Only a check value of exactly 1 counts as success; anything else passes
                        // the server's error text on.
                        if (status != 1)
                            emit(CustomResult.error(ErrorMessage(it.getErrors().data.toString())))
                        else
                            emitSource(MutableLiveData<Void>().let { source ->
                                source.value = null
                                // Success has no payload; the Void value is null.
                                Transformations.map(source) { CustomResult.success(it) }
                            })


                    }

                }
                CustomResult.Status.ERROR -> emit(CustomResult.error(ErrorMessage(context.resources.getString(StringIds.request_failed))))
                else -> {}
            }
        }

    }

        fun mediaComment(
            id: RequestBody,
            comment: RequestBody,
        ) : LiveData<CustomResult<String>> = liveData {
            emit(CustomResult.loading())
            callApi { mediaApi.mediaComment(id, comment) }.collect { result ->
                when (result.status) {
                    CustomResult.Status.SUCCESS -> {
                        val res: JsonObject? = result.data
                        res?.let {
                            val status = it.parseCheck().data

                            if (status != 1)
                                emit(CustomResult.error(ErrorMessage(it.getErrors().data.toString())))
                            else
                                emitSource(MutableLiveData<String>().let { source ->
                                    source.value = it.getErrors().data.toString()
                                    // The success message is read through getErrors, so that field
                                    // carries the text for both outcomes.
                                    Transformations.map(source) { message -> CustomResult.success(message) }
                                })
                        }
                    }
                    CustomResult.Status.ERROR -> emit(CustomResult.error(ErrorMessage(context.resources.getString(StringIds.request_failed))))
                    else -> {}
                }
            }
    }



}
