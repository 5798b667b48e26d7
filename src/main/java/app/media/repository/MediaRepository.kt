/*
 * Exposes remote media calls as LiveData streams of CustomResult for observers. Every
 * LiveData-returning method starts a liveData builder that first emits loading, then runs the
 * request through the inherited callApi and collects the result flow it returns. A success
 * response is checked with parseCheck against the value 1, except in getMediaComment, which parses
 * without a check; dislikeMedia hands the check to its collector. On success the parsed list or
 * message is wrapped in a one-value MutableLiveData and attached with emitSource. Failures emit an
 * error carrying the server's text or a localized request-failed string, and the upload inner
 * classes run the same sequence into a LiveDataScope handed to them.
 */
package app.media.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import app.data.common.BaseDataSource
import app.data.common.CustomResult
import app.data.common.CustomResult.ErrorMessage
import app.main.StringIds
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Model.Comment2
import ir.braderio.teentaak.Model.Media
import ir.braderio.teentaak.Model.TopicCategory
import ir.braderio.teentaak.data.remote.MediaApi
import ir.norsabex.lib.Core.ExpensiveObject
import kotlinx.coroutines.flow.collect
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Passes the Context to BaseDataSource; the methods below read string resources through the
 * inherited context and send every request through the inherited callApi.
 */
class MediaRepository(mContext: Context, private val mediaApi: MediaApi) : BaseDataSource(mContext) {

    /**
     * getMedia and getMediaCategory reach the client through this accessor, while the comment,
     * like and upload calls use the mediaApi property directly.
     */
    fun getMediaApi(): MediaApi = mediaApi

    /**
     * The arguments go to the API under its own parameter names: userid as tile, token as category
     * and typeId as page. Observers see loading, then a success wrapping the parsed Media list or
     * an error.
     */
    fun getMedia(userid: String, token: String, typeId: Int): LiveData<CustomResult<List<Media>>> =
        liveData {
            emit(CustomResult.loading(null))
            callApi {
                getMediaApi().getMedia(
                    tile = userid,
                    category = token,
                    page = typeId
                )
            }.collect {
                when (it.status) {
                    CustomResult.Status.SUCCESS -> {
                        // A SUCCESS without data emits nothing more, so observers stay on the
                        // loading state.
                        it.data?.let { res ->
                            val responseJson = res as JsonObject
                            val statusCode = responseJson.parseCheck().status
                            // a status of 1 marks a successful response
                            if (statusCode == 1) {
                                // Gson reads the payload from getDataArray as an Array<Media>, and
                                // asList wraps that array as a list without copying it.
                                val allData = ExpensiveObject.mGson.fromJson(
                                    responseJson.getDataArray(),
                                    Array<Media>::class.java
                                ).asList()
                                // The value is set before emitSource, so the mapped source
                                // delivers success(allData) as soon as the builder attaches it.
                                val live = MutableLiveData<List<Media>>()
                                live.value = allData
                                emitSource(
                                    live.map {
                                        CustomResult.success(it)
                                    }
                                )
                            } else {
                                // Any status other than 1, for example 0, makes the server's error
                                // message from getErrors the error text.
                                emit(
                                    CustomResult.error(
                                        CustomResult.ErrorMessage(
                                            responseJson.getErrors().message.toString()
                                        )
                                    )
                                )
                            }
                        }
                    }
                    // Transport failures show the localized request_failed string instead of
                    // server text, and any other status falls into the empty else branch.
                    CustomResult.Status.ERROR -> {

                        emit(
                            CustomResult.error(
                                CustomResult.ErrorMessage(context.resources.getString(StringIds.request_failed))
                            )
                        )
                    }
                    else -> {}
                }
            }

        }

    /**
     * The request and the handling of its result live in DislikeMediaRequest and
     * DislikeMediaCollector. Both receive this repository, and the collector also receives the
     * liveData scope of the returned LiveData.
     */
    fun dislikeMedia(mediaId: String): LiveData<CustomResult<Any>> =
        liveData {
            emit(CustomResult.loading(null))
            callApi(call = DislikeMediaRequest(this@MediaRepository, mediaId)).collect(
                DislikeMediaCollector(this@MediaRepository,this)
            )
        }

    /**
     * Same flow as getMedia, but for TopicCategory items; userId, token and typeId are passed as
     * program, source and serviceId.
     */
    fun getMediaCategory(
        userId: String,
        token: String,
        typeId: Int
    ): LiveData<CustomResult<List<TopicCategory>>> =
        liveData {
            emit(CustomResult.loading(null))
            callApi {
                getMediaApi().getMediaCategory(
                    program = userId,
                    source = token,
                    serviceId = typeId
                )
            }.collect {
                when (it.status) {
                    CustomResult.Status.SUCCESS -> {
                        it.data?.let { res ->
                            val responseJson = res as JsonObject
                            val statusCode = responseJson.parseCheck().status
                            // a status of 1 marks a successful response
                            if (statusCode == 1) {
                                // Parsed like the media list, so an empty data array gives
                                // observers success with an empty list.
                                val allData = ExpensiveObject.mGson.fromJson(
                                    responseJson.getDataArray(),
                                    Array<TopicCategory>::class.java
                                ).asList()
                                val live = MutableLiveData<List<TopicCategory>>()
                                live.value = allData
                                emitSource(
                                    live.map {
                                        CustomResult.success(it)
                                    }
                                )
                            } else {
                                emit(
                                    CustomResult.error(
                                        CustomResult.ErrorMessage(
                                            responseJson.getErrors().message.toString()
                                        )
                                    )
                                )
                            }
                        }
                    }
                    CustomResult.Status.ERROR -> {

                        emit(
                            CustomResult.error(
                                CustomResult.ErrorMessage(context.resources.getString(StringIds.request_failed))
                            )
                        )
                    }
                    else -> {}
                }
            }
        }


    /**
     * Unlike getMedia, the response is not checked with parseCheck: any SUCCESS with data is
     * parsed straight from its data array. status and userId are passed positionally to
     * getMediaComment.
     */
    fun getMediaComment(
        status: Int,
        userId: Int
    ): LiveData<CustomResult<List<Comment2>>> = liveData {
        emit(CustomResult.loading())

       callApi { mediaApi.getMediaComment(status, userId) }.collect { result ->

            when (result.status) {
                CustomResult.Status.SUCCESS -> {
                    val res: JsonObject? = result.data
                    res?.let {
                        val gson = ExpensiveObject.mGson
                        // Here getDataArray is called with the JsonObject as an argument; an empty
                        // array ends as success with an empty comment list.
                        val data = gson.fromJson(getDataArray(it), Array<Comment2>::class.java)
                        val comments = data.toList()
                        emitSource(comments.let { success ->
                            val source = MutableLiveData<List<Comment2>>()
                            source.value = success
                            source.map { CustomResult.success(it) }
                        })

                    }

                }
                CustomResult.Status.ERROR -> emit(CustomResult.error(ErrorMessage(context.resources.getString(StringIds.request_failed))))
                else -> {}
            }
       }

        }


    /**
     * Success is judged by parseCheck().data rather than status and carries no payload, so status
     * 1 gives successEmpty and anything else gives an error.
     */
    fun likeMedia(id: String): LiveData<CustomResult<Any>> = liveData {
        emit(CustomResult.loading())

        callApi { mediaApi.likeMedia(id) }.collect { result ->
            when (result.status) {
                CustomResult.Status.SUCCESS -> {
                    val res: JsonObject? = result.data
                    res?.let {
                        val status = it.parseCheck().data

                        // Any value other than 1, null included, takes the error path with
                        // getErrors().data as its text.
                        if (status != 1)
                            emit(CustomResult.error(ErrorMessage(it.getErrors().data.toString())))
                        else
                            emitSource(MutableLiveData<Void>().let { source ->
                                source.value = null
                                // Setting the value, even to null, counts as a set value, so map
                                // runs once and delivers a single successEmpty; an unset
                                // MutableLiveData would never dispatch and the success would be
                                // lost.
                                source.map { CustomResult.successEmpty<Any>() }
                            })


                    }

                }
                CustomResult.Status.ERROR -> emit(CustomResult.error(ErrorMessage(context.resources.getString(StringIds.request_failed))))
                else -> {}
            }
        }

    }

        /**
         * id and comment arrive as ready-made multipart RequestBody parts, and the result type is
         * String because a successful post carries a message.
         */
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
                            // Same rule as likeMedia: parseCheck().data must equal 1.
                            val status = it.parseCheck().data

                            if (status != 1)
                                emit(CustomResult.error(ErrorMessage(it.getErrors().data.toString())))
                            else
                                emitSource(MutableLiveData<String>().let { source ->
                                    source.value = it.getErrors().data.toString()
                                    // The success message also comes from getErrors().data, the
                                    // same field the error branch reads, so observers get that
                                    // text on either outcome.
                                    source.map { message -> CustomResult.success(message) }
                                })
                        }
                    }
                    CustomResult.Status.ERROR -> emit(CustomResult.error(ErrorMessage(context.resources.getString(StringIds.request_failed))))
                    else -> {}
                }
            }
    }



    // From the media upload repository: each upload emits loading, then the API outcome.

    inner class SubmitUploadMediaCoroutine(
        val userId     : RequestBody,
        val companyId  : RequestBody,
        val title      : RequestBody,
        val catId      : RequestBody,
        val mediaFile  : MultipartBody.Part
    ) {
        // MediaUploadFetch and MediaUploadCollector reach the parts and the repository through these.
        val repository: MediaRepository get() = this@MediaRepository

        /**
         * Used as a function with a caller's LiveDataScope, for example liveData {
         * SubmitUploadMediaCoroutine(...)(this) }, so that builder receives loading and then the
         * upload outcome. The parameter named emit is the scope itself, which is why calls read
         * emit.emit and emit.emitSource.
         */
        suspend operator fun invoke(emit: LiveDataScope<CustomResult<String>>) {
            emit.emit(CustomResult.loading())
            callApi {
                mediaApi.submitUploadMediaPicture(userId, companyId, title, catId, mediaFile)
            }.collect { res ->
                when (res.status) {
                    CustomResult.Status.SUCCESS -> {
                        res.data?.let { json ->
                            val code =  json.parseCheck().code
                            // Only a code of exactly 1 counts as success; a null code, 0 or any
                            // other value emits an error with getErrors().message.
                            if (code == null || (code ?: 0) != 1) {
                                emit.emit(CustomResult.error(CustomResult.ErrorMessage(json.getErrors().message.toString())))
                            } else {
                                emit.emitSource(
                                    MutableLiveData<String>().also {
                                        // The success text is the local uploadSuccess string, not
                                        // anything read from the response.
                                        it.value = context.getString(StringIds.uploadSuccess)
                                    }.map { CustomResult.success(it) }
                                )
                            }
                        }
                    }
                    // Transport failures show the localized requestFailed text, and other statuses
                    // are dropped by the empty else branch.
                    CustomResult.Status.ERROR -> {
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
     * Runs the same sequence and the same submitUploadMediaPicture call as
     * SubmitUploadMediaCoroutine, but its parts are private and it has no repository getter, so
     * only its invoke reads them.
     */
    inner class SubmitUploadMediaPictureCoroutine(
        private val userId    : RequestBody,
        private val companyId : RequestBody,
        private val title     : RequestBody,
        private val catId     : RequestBody,
        private val mediaFile : MultipartBody.Part
    ) {
        suspend operator fun invoke(emit: LiveDataScope<CustomResult<String>>) {
            emit.emit(CustomResult.loading())
            callApi {
                mediaApi.submitUploadMediaPicture(userId, companyId, title, catId, mediaFile)
            }.collect { res ->
                when (res.status) {
                    CustomResult.Status.SUCCESS -> {
                        res.data?.let { json ->
                            val code =  json.parseCheck().code
                            // As in the other upload class, a missing code counts as failure, and
                            // only 1 leads to the success branch.
                            if (code == null || (code ?: 0) != 1) {
                                emit.emit(CustomResult.error(CustomResult.ErrorMessage(json.getErrors().message.toString())))
                            } else {
                                emit.emitSource(
                                    MutableLiveData<String>().also {
                                        // Set before emitSource attaches the mapped source, so
                                        // observers get success(uploadSuccess) at once.
                                        it.value = context.getString(StringIds.uploadSuccess)
                                    }.map { CustomResult.success(it) }
                                )
                            }
                        }
                    }
                    CustomResult.Status.ERROR -> {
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
