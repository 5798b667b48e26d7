/*
 * Runs suspend Retrofit calls for repository subclasses and reports the outcome through an
 * ApiCallback. callApi drives the attempts: getResult turns each Response or thrown exception into
 * a CustomResult, and callApi routes SUCCESS to onSuccess and ERROR to onError. An HTTP-level
 * failure ends the loop at once, while exception-based errors are retried after a growing wait.
 * The Context only loads the localized error strings.
 */
package app.data.common

import android.content.Context
import android.util.Log
import app.main.StringIds
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import retrofit2.Response

abstract class BaseRepo(private val context: Context) {

    /**
     * The callback gets setLoading(true) once before the first attempt, then setLoading(false)
     * after each attempt, and onError for every failed attempt, so a retried call can report
     * several errors before onSuccess.
     */
    interface ApiCallback<T> {
        fun setLoading(loading: Boolean)
        fun onError(errorMessage: CustomResult.ErrorMessage?)
        fun onSuccess(data: T)
    }

    // Calls the API up to retryCount - 1 times, backing off between attempts,
    // until it succeeds or the server reports an error.
    @Suppress("UNCHECKED_CAST")
    suspend fun <T : Any> callApi(
        callback: ApiCallback<T>,
        retryCount: Int = 2,
        initialDelay: Long = 100,
        maxDelay: Long = 10000,
        factor: Double = 2.0,
        action: suspend () -> Response<T>
    ) {
        log("callApi -> start")
        callback.setLoading(true)
        var currentDelay = initialDelay
        // With the default retryCount of 2 this runs a single attempt; with a retryCount of 1 or
        // less no attempt runs and nothing is reported.
        repeat(retryCount - 1) {
            val result = getResult(action)
            callback.setLoading(false)
            when (result.status) {
                CustomResult.Status.SUCCESS -> {
                    try {
                        // If onSuccess throws, onError gets the exception's text in debug builds
                        // and the generic server-error string otherwise, as getResult does.
                        callback.onSuccess(result.data as T)
                    } catch (e: Exception) {
                        log("callApi - emit - CustomResult.Status.SUCCESS Exception: $e")
                        callback.onError(
                            CustomResult.ErrorMessage(
                                message = if (AgeFormatter.isDebugMode()) (e.message ?: e.toString())
                                else context.getString(StringIds.server_error),
                                code = -1
                            )
                        )
                        e.printStackTrace()
                    }
                    log("callApi - emit - end CustomResult.Status.SUCCESS")
                    return
                }

                CustomResult.Status.ERROR -> {
                    log("callApi - emit - start CustomResult.Status.ERROR")
                    callback.onError(
                        result.errorMessage
                    )
                    log("callApi - emit - end CustomResult.Status.ERROR")
                    // serverError marks an HTTP reply that failed or had an empty body, so it is
                    // not retried; only exception-based errors reach the wait below.
                    if (result.serverError) return
                }

                else -> Unit
            }
            // اگر ارور داشتیم، صبر کن و دوباره تلاش کن
            var value = ((currentDelay * factor).toLong())
            // The next wait is multiplied by factor and capped at maxDelay, while delay uses the
            // current one: with defaults the waits go 100, 200, 400 ms, and 8000 grows to 10000,
            // not 16000.
            if (value >= maxDelay) {
                value = maxDelay

            }
            delay(currentDelay)
            currentDelay = value
        }
    }


    /**
     * errorBody is read fully into a string here, so the raw ResponseBody cannot be read again
     * afterwards.
     */
    private fun <T> toErrorMessage(response: Response<T>): CustomResult.ErrorMessage {
        return CustomResult.ErrorMessage(
            message = response.message(),
            code = response.code(),
            errorBody = response.errorBody()?.string()
        )
    }

    /**
     * A successful response with a null body is treated like an HTTP failure and built from its
     * status code and message.
     */
    private suspend fun <T : Any> getResult(apiCall: suspend () -> Response<T>): CustomResult<T> {
        return try {
            val response = apiCall()
            log("url -> ${response.raw().request().url()} ")
            log("response -> ${response.body()}")
            if (response.isSuccessful) {
                response.body()?.let {
                    return CustomResult.success(it)
                }
            }
            CustomResult.Factory.error(
                errorMessage =
                    toErrorMessage(response),
                serverError = true
            )

        } catch (e: CancellationException) {
            // Rethrowing keeps coroutine cancellation from being turned into an error result and
            // retried.
            throw e
        } catch (e: Exception) {
            log("Exception -> $e")
            e.printStackTrace()
            when {
                // The network check comes first, so without a network the code 1001 and the
                // network_error string win even in debug mode.
                AgeFormatter.isNetworkAvailable().not() -> CustomResult.Factory.error(
                    errorMessage = CustomResult.ErrorMessage(
                        message = context.getString(
                            StringIds.network_error
                        ),
                        code = 1001
                    )
                )

                AgeFormatter.isDebugMode() -> CustomResult.Factory.error(
                    errorMessage = CustomResult.ErrorMessage(
                        message = (e.message ?: e.toString()), code = -1
                    )
                )

                else -> CustomResult.Factory.error(
                    errorMessage = CustomResult.ErrorMessage(
                        message = context.getString(
                            StringIds.server_error
                        ), code = -1
                    )
                )
            }
        }
    }

    fun log(where: String) {
        Log.i("BaseRepo API ", where)
    }
}
