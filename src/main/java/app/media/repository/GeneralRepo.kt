/*
 * Loads general app data (a page, the app settings, the user's points, a deep-link text) and
 * submits an invite code, each time handing back a LiveData of CustomResult. getPage and
 * getSetting run callApi from BaseDataSource inside a liveData builder bound to the caller's
 * scope: they emit loading, then either a mapped success source or an error. The other three
 * methods return a MutableLiveData already set to loading and overwrite it once from a Retrofit
 * callback. All five check the body with parseCheck, treat status 1 as success and otherwise show
 * getErrors' message; transport failures show the localized default network error.
 */
package app.media.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import app.main.StringIds
import app.data.common.BaseDataSource
import app.data.common.CustomResult
import app.data.common.CustomResult.ErrorMessage
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Model.AppSettings
import ir.braderio.teentaak.Model.UserPoints
import ir.braderio.teentaak.data.remote.GeneralApi
import ir.norsabex.lib.Core.ExpensiveObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * mContext serves string lookups in the callback methods, while mGeneralApi serves every request
 * except applyInviteCode, which goes through ApiClient's own service.
 */
class GeneralRepo(
    private val mContext: Context,
    private val mGeneralApi: GeneralApi
) : BaseDataSource(mContext) {

    /**
     * Yields the whole response body as a JsonObject, not only its data part, for the given page
     * and optional programId. With a 0L timeout the builder cancels its block as soon as the
     * LiveData loses its last active observer.
     */
    fun getPage(scope: CoroutineScope, page: Int, programId: Int?):
            LiveData<CustomResult<JsonObject>> = liveData(scope.coroutineContext, 0L) {
        logDebug("start -> getPage - coroutineContext : ${scope.coroutineContext}")

        // Loading goes out before the request starts, so observers can show progress before
        // callApi yields anything.
        emit(CustomResult.loading())
        logDebug("emit -> loading")

        callApi {
            mGeneralApi.getPages(page, programId)
        }.collect { value ->
            logDebug("start -> collect - result :${value.status}")
            when (value.status) {
                CustomResult.Status.SUCCESS -> {
                    val json = value.data
                    // When a SUCCESS value carries no body, nothing more is emitted and observers
                    // stay on loading.
                    if (json != null) {
                        val errors = parseCheck(json)
                        // Status 1 from parseCheck marks success on the server side; any other
                        // value means the body holds errors, which getErrors reads back.
                        if (errors.status == 1) {
                            val element = ExpensiveObject.mGson.fromJson(
                                json,
                                JsonElement::class.java
                            )
                            // Wrapping the object in a MutableLiveData and mapping it lets
                            // emitSource deliver the success; a later emit or emitSource in this
                            // block would replace this source.
                            val source = MutableLiveData<JsonObject>()
                            source.value = element.asJsonObject
                            emitSource(source.map { CustomResult.success(it) })
                        } else {
                            emit(
                                CustomResult.error(
                                    ErrorMessage("${getErrors(json).message}")
                                )
                            )
                        }
                    }
                }
                // A transport failure is shown to the user as the generic network string, not the
                // exception text; its code (1001: no network) is passed on.
                CustomResult.Status.ERROR -> {
                    emit(
                        CustomResult.error(
                            ErrorMessage(
                                context.resources.getString(
                                    StringIds.error_network_default
                                ), value.errorMessage?.code
                            )
                        )
                    )
                }
                else -> {}
            }
        }
        // Logged only once the flow from callApi has completed, because collect suspends until
        // then.
        logDebug("end -> getPage")
    }


    /**
     * Follows getPage step by step, but only the data part, taken with getData, is turned into
     * AppSettings, and a transport error carries no code.
     */
    fun getSetting(scope: CoroutineScope):
            LiveData<CustomResult<AppSettings>> = liveData(scope.coroutineContext, 0L) {
        emit(CustomResult.loading())

        callApi {
            mGeneralApi.getSetting()
        }.collect { value ->
            when (value.status) {
                CustomResult.Status.SUCCESS -> {
                    val json = value.data
                    if (json != null) {
                        val errors = parseCheck(json)
                        // On server-side success the data object is deserialized by the shared
                        // Gson instance; otherwise the server's own error message is shown.
                        if (errors.status == 1) {
                            val settings = ExpensiveObject.mGson.fromJson(
                                getData(json),
                                AppSettings::class.java
                            )
                            val source = MutableLiveData<AppSettings>()
                            source.value = settings
                            emitSource(source.map { CustomResult.success(it) })
                        } else {
                            emit(
                                CustomResult.error(
                                    ErrorMessage("${getErrors(json).message}")
                                )
                            )
                        }
                    }
                }
                CustomResult.Status.ERROR -> {
                    emit(
                        CustomResult.error(
                            ErrorMessage(
                                context.resources.getString(
                                    StringIds.error_network_default
                                )
                            )
                        )
                    )
                }
                else -> {}
            }
        }
    }


    /**
     * program must be a decimal integer string: toInt turns "12" into 12 but throws
     * NumberFormatException for "abc" before any request is sent. The result is written with
     * setValue, so this method and its callbacks must run on the main thread, where Retrofit's
     * default Android executor delivers them.
     */
    fun getUserPoint(program: String):
            LiveData<CustomResult<UserPoints>> {
        val result = MutableLiveData<CustomResult<UserPoints>>()
        result.value = CustomResult.loading()
        mGeneralApi.getUserPoint(program.toInt()).enqueue(object : Callback<JsonObject> {
            // The throwable is not used, so every failure shows the same localized network
            // message.
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                result.value =
                    CustomResult.error(
                        ErrorMessage(
                            mContext.getString(
                                StringIds.error_network_default
                            )
                        )
                    )
            }

            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                // A non-successful response or an empty body sets the generic network error.
                if (response.isSuccessful && response.body() != null) {
                    // An exception during parsing is printed and also sets the generic network
                    // error.
                    try {
                        val errors = parseCheck(response.body()!!)
                        if (errors.status == 1) {
                            val jsonObject = getData(response.body()!!)
                            // For data {"user_point":"150","user_chance":"2"} this yields
                            // UserPoints("150","2"). A missing key makes get return null, and the
                            // exception that follows lands in the catch below.
                            val userPoint = jsonObject.get("user_point").asString
                            val userChance = jsonObject.get("user_chance").asString
                            val user = UserPoints(userPoint, userChance)

                            result.value = (CustomResult.success(user))
                        } else {
                            result.value =
                                CustomResult.error(ErrorMessage("${getErrors(response.body()!!).message}"))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        result.value =
                            CustomResult.error(ErrorMessage(mContext.getString(StringIds.error_network_default)))
                    }
                } else {
                    result.value =
                        CustomResult.error(ErrorMessage(mContext.getString(StringIds.error_network_default)))
                }
            }
        })
        return result
    }


    /**
     * The five strings go unchanged, in this order, to getDeepLink, and on success the LiveData
     * holds the data object's text field as a string.
     */
    fun fetchDeepLink(
        itemId: String,
        serviceId: String,
        product: String,
        vitrin: String,
        courseId: String
    ): LiveData<CustomResult<String>> {
        // Set to loading right away, so an observer attached before the callback sees progress
        // first.
        val result = MutableLiveData<CustomResult<String>>()
        result.value = CustomResult.loading()
        mGeneralApi.getDeepLink(
            itemId,
            serviceId,
            product,
            vitrin,
            courseId
        ).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                result.value =
                    CustomResult.error(
                        ErrorMessage(
                            mContext.getString(
                                StringIds.error_network_default
                            )
                        )
                    )
            }

            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                if (response.isSuccessful && response.body() != null) {
                    try {
                        val errors = parseCheck(response.body()!!)
                        if (errors.status == 1) {
                            // A missing text field, or a value that is an object or array, throws
                            // here, and the catch turns that into the generic network error.
                            result.value = (CustomResult.success(getData(response.body()!!).get("text").asString))
                        } else {
                            result.value =
                                CustomResult.error(ErrorMessage("${getErrors(response.body()!!).message}"))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        result.value =
                            CustomResult.error(ErrorMessage(mContext.getString(StringIds.error_network_default)))
                    }
                } else {
                    result.value =
                        CustomResult.error(ErrorMessage(mContext.getString(StringIds.error_network_default)))
                }
            }
        })
        return result
    }


    /**
     * Sends the code through ApiClient's service instead of mGeneralApi. On success it reports a
     * fixed localized message rather than anything from the response.
     */
    fun applyInviteCode(inviteCode: String): LiveData<CustomResult<String>> {
        val result = MutableLiveData<CustomResult<String>>()
        result.value = CustomResult.loading()

        // The invite code goes out as a form-data request body built from the plain string.
        val _code = RequestBody.create(MultipartBody.FORM, inviteCode)

        val request = ApiClient.getApiService().applyReagent(_code)

        request.enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                result.value =
                    CustomResult.error(
                        ErrorMessage(
                            mContext.getString(
                                StringIds.error_network_default
                            )
                        )
                    )
            }

            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                if (response.isSuccessful && response.body() != null) {
                    val errors = parseCheck(response.body()!!)
                    // Only status 1 counts as acceptance; otherwise the server's message, for
                    // example about a code that is rejected, reaches the observer unchanged.
                    if (errors.status == 1) {
                        result.value = (CustomResult.success(mContext.getString(StringIds.apply_invite_code_successful)))
                    } else {
                        result.value =
                            CustomResult.error(ErrorMessage("${getErrors(response.body()!!).message}"))
                    }
                } else {
                    // A non-2xx response or an empty body gets the generic network error, the same
                    // as a transport failure.
                    result.value =
                        CustomResult.error(ErrorMessage(mContext.getString(StringIds.error_network_default)))
                }
            }
        })
        return result
    }


}
