/*
 * Turns two webinar API calls into LiveData streams of CustomResult, each starting with a loading
 * value and then giving success or error. Both calls collect the flow returned by callApi, treat a
 * parseCheck status of 1 as success and otherwise pass on the server's error text. A failed call
 * becomes the localized connection-error string. For joins, the returned string is either opened
 * as a link or looked up as an error code through errorMessage and ErrorCode.
 */
package app.media.repository

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import app.R
import app.data.common.BaseDataSource
import app.data.common.CustomResult
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Model.EventDetails
import ir.braderio.teentaak.data.remote.WebinarApi
import ir.norsabex.lib.Core.ExpensiveObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect

class WebinarRepository(mContext: Context, private val mWebinarApi: WebinarApi) :
    BaseDataSource(mContext) {

    fun getWebinarDetails(
        scope: CoroutineScope,
        id: String
    ) = liveData(scope.coroutineContext, 0L) {
        // Emitted before the network call so the screen can show progress; if the response data is
        // null, nothing follows and observers stay in the loading state.
        emit(CustomResult.loading())
        val responseStatus = callApi(call = { mWebinarApi.getWebinarDetails(id) })
        responseStatus.collect {
            when (it.status) {
                CustomResult.Status.SUCCESS -> {
                    // The payload's "data" member is parsed into EventDetails with the shared Gson
                    // instance.
                    val data = it.data as JsonObject?
                    if (data != null) {
                        val parse = data.parseCheck()
                        if (parse.status == 1) {
                            val eventItem = ExpensiveObject.mGson.fromJson(
                                data.getData(),
                                EventDetails::class.java
                            )
                            // The payload is wrapped in a one-value LiveData mapped to success; a
                            // later emit would detach this source.
                            emitSource(MutableLiveData<EventDetails>().apply { value = eventItem }.map {
                                CustomResult.success(it)
                            })
                        } else {
                            // As in joinWebinar, the server's error text is passed on; the screen
                            // shows it (and can't show an empty message).
                            emit(CustomResult.error(errorMessage = CustomResult.ErrorMessage(data.getErrors().message.toString())))
                        }
                    }
                }
                // Any failure reported by callApi becomes the same connection-error text, whatever
                // its cause.
                CustomResult.Status.ERROR -> {
                    val errorMessage =
                        context.resources.getString(R.string.connection_error)
                    emit(
                        CustomResult.error(
                            errorMessage = CustomResult.ErrorMessage(message = errorMessage)
                        )
                    )
                }
                else -> {}
            }
        }
    }

    fun joinWebinar(
        scope: CoroutineScope,
        id: String
    ) = liveData(scope.coroutineContext, 0L) {
        emit(CustomResult.loading())
        val responseStatus = callApi(call = { mWebinarApi.joinWebinar(id) })
        responseStatus.collect {
            when (it.status) {
                CustomResult.Status.SUCCESS -> {
                    val data = it.data as JsonObject?
                    if (data != null) {
                        val parse = data.parseCheck()
                        if (parse.status == 1) {
                            val webinarUrl = data.get("data")?.asJsonObject?.get("data")?.asString
                            // Only a secure link is opened; any other non-empty value is an error code
                            when {
                                webinarUrl != null && webinarUrl.startsWith("https") -> {
                                    emitSource(MutableLiveData<String>().apply { value = webinarUrl }.map {
                                        CustomResult.success(it)
                                    })
                                }

                                // A value such as "NOT_STARTED" is mapped to the
                                // webinar_not_started text. An unknown code maps to null and emits
                                // nothing. A null or empty value matches no branch, so only
                                // loading is ever seen.
                                !webinarUrl.isNullOrEmpty() -> {
                                    val message = errorMessage(errorCode = webinarUrl)
                                    if (message != null) {
                                        emit(CustomResult.error(errorMessage = CustomResult.ErrorMessage(message = message)))
                                    }
                                }
                            }
                        } else {
                            emit(
                                CustomResult.error(
                                    errorMessage = CustomResult.ErrorMessage(data.getErrors().message.toString())
                                )
                            )
                        }
                    }
                }
                CustomResult.Status.ERROR -> {
                    val errorMessage =
                        context.resources.getString(R.string.connection_error)
                    emit(
                        CustomResult.error(
                            errorMessage = CustomResult.ErrorMessage(message = errorMessage)
                        )
                    )
                }
                else -> {}
            }
        }
    }

    /**
     * All four strings are loaded before the comparison, and a null or unmatched code returns
     * null.
     */
    private fun errorMessage(
        errorCode: String?,
    ): String? {
        val notOnTime = context.getString(R.string.webinar_not_started)
        val unavailable = context.getString(R.string.webinar_unavailable)
        val unableToJoin = context.getString(R.string.unable_to_join)
        val notRegistered = context.getString(R.string.webinar_not_registered)

        // The server value is compared with each errorValue for exact, case-sensitive equality.
        return when {
            errorCode == ErrorCode.IS_NOT_REGISTERED.errorValue -> {
                notRegistered
            }
            errorCode == ErrorCode.NOT_STARTED.errorValue -> {
                notOnTime
            }
            errorCode == ErrorCode.IS_UNAVAILABLE.errorValue -> {
                unavailable
            }
            errorCode == ErrorCode.UNABLE_TO_JOIN.errorValue -> {
                unableToJoin
            }
            else -> {
                null
            }
        }
    }

    /**
     * Each errorValue is the exact text the server sends, so changing one changes which responses
     * match.
     */
    enum class ErrorCode(val errorValue: String) {
        IS_NOT_REGISTERED("IS_NOT_REGISTERED"),
        NOT_STARTED("NOT_STARTED"),
        IS_UNAVAILABLE("IS_UNAVAIALBLE"),
        UNABLE_TO_JOIN("UNABLE_TO_JOIN")
    }
}
