/*
 * Turns Retrofit calls into CustomResult values rather than exceptions, and exposes them as a
 * retrying Flow. callApi loops over safeApiCall. safeApiCall flags a non-2xx response or an empty
 * body as a server error through toErrorResult, and a thrown exception as a non-server error.
 * callApi emits every result; success or a server error ends the loop, while a non-server error is
 * retried after a growing delay.
 */
package app.data.common

import android.content.Context
import android.util.Log
import app.main.StringIds
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import retrofit2.Response

abstract class BaseDataSource(val context: Context) {
    /**
     * Never throws for an Exception other than cancellation, which is rethrown so the caller
     * stops: every other outcome comes back as a CustomResult. HTTP failures are flagged
     * serverError = true, and thrown exceptions are flagged false.
     */
    protected suspend fun <T : Any> safeApiCall(call: suspend () -> Response<T>): CustomResult<T> {
        return try {
            logDebug("getResult -> start ")
            logDebug("getResult -> before - call()")
            val response = call()
            if (response.isSuccessful) {
                // A 2xx response with no body is still reported as a server error, so a SUCCESS
                // result is only ever built from a non-null body.
                response.body()?.let {
                    CustomResult.success(it)
                } ?: CustomResult.error(response.toErrorResult(), serverError = true)
            } else {
                CustomResult.error(response.toErrorResult(), serverError = true)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            logDebug("getResult - Exception -> $e")
            e.printStackTrace()
            // Network state is checked only after a failure. When offline, the result carries the
            // no-network text with code 1001. Otherwise, debug builds show the raw exception text
            // and other builds a generic server message.
            if (!AgeFormatter.isNetworkAvailable()) {
                CustomResult.error(
                    CustomResult.ErrorMessage(context.getString(StringIds.noNetworkError), 1001),
                    serverError = false
                )
            } else {
                val message = if (AgeFormatter.isDebugMode()) {
                    e.message ?: e.toString()
                } else {
                    context.getString(StringIds.serverError)
                }
                CustomResult.error(
                    CustomResult.ErrorMessage(message),
                    serverError = false
                )
            }

        }
    }

    /**
     * errorBody().string() consumes the OkHttp error body, which can be read once, so this is
     * where its text is captured for the result.
     */
    private fun <T> Response<T>.toErrorResult(): CustomResult.ErrorMessage {
        return CustomResult.ErrorMessage(
            message(),
            code(),
            errorBody()?.string()
        )
    }

    // Repeats the call with a growing delay until it succeeds, fails with a server error or the attempts run out.
    // Public, as the repositories' extension functions (MediaCommentFlow, MediaViewFlow) call it too.
    fun <T : Any> callApi(
        retries: Int = 2,
        initialDelay: Long = 100,
        maxDelay: Long = 10000,
        factor: Double = 2.0,
        call: suspend () -> Response<T>
    ): Flow<CustomResult<T>> = flow {
        logDebug("callApi -> ")
        logDebug("callApi -> $call")

        var attempts = retries
        var delayMillis = initialDelay

        // This is a pre-decrement. With the default retries = 2, attempts goes 2→1 and the body
        // runs once; after one delay, 1→0 ends the loop.
        while (--attempts != 0) {
            val response = safeApiCall(call)
            logDebug("callApi - response -> $response")
            when (response.status) {
                CustomResult.Status.SUCCESS -> {
                    logDebug("callApi - emit - start CustomResult.Status.SUCCESS")
                    try {
                        // The !! relies on safeApiCall building SUCCESS only from a non-null body.
                        emit(CustomResult.factory.success(response.data!!))
                    } catch (e: Exception) {
                        logDebug("callApi - emit - CustomResult.Status.SUCCESS Exception: $e")
                        e.printStackTrace()
                        // emit throws when the collector fails or stops the flow early. Rethrowing
                        // after logging lets that exception end the flow instead of being
                        // swallowed.
                        throw e
                    }
                    logDebug("callApi - emit - end CustomResult.Status.SUCCESS")
                    break
                }

                CustomResult.Status.ERROR -> {
                    logDebug("callApi - emit - start CustomResult.Status.ERROR")
                    emit(
                        CustomResult.factory.error(
                            response.errorMessage,
                            response.data,
                            response.serverError
                        )
                    )
                    logDebug("callApi - emit - end CustomResult.Status.ERROR")
                    // A server error is final. A non-server error falls through to the delay and
                    // is tried again.
                    if (response.serverError) break
                }

                else -> {}
            }
            delay(delayMillis)
            // The wait grows geometrically and is capped: 100 ms, then 200, 400 and so on, never
            // above maxDelay (10000 by default).
            delayMillis = (delayMillis * factor).toLong().coerceAtMost(maxDelay)
        }

    }

    fun logDebug(where: String) {
        Log.e("aar BaseDataSource ", where)
    }

}
