/*
 * Wraps the course and wallet endpoints of the education API and turns their JSON replies into
 * CustomResult values held in LiveData. The three course queries run inside liveData coroutine
 * builders. Each one emits loading, collects the flow returned by callApi, and maps a status-1
 * reply to a success built with Gson or another status to an error carrying the server's message.
 * Logging, playback reporting and the wallet calls instead enqueue Retrofit calls and write into a
 * MutableLiveData from the callback; the method returns that LiveData before any reply arrives.
 * Transport failures map to the localized connection-error string.
 */
package app.media.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import app.data.common.BaseDataSource
import app.data.common.CustomResult
import app.main.AppConfig
import app.main.StringIds
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Model.Course
import ir.braderio.teentaak.data.remote.EducationApi
import ir.norsabex.lib.Core.ExpensiveObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Course and wallet requests through [EducationApi].
 */
class EducationRepo(
    mContext: Context,
    private val mEducationApi: EducationApi
) : BaseDataSource(mContext) {

    /**
     * The constructor parameter is not a property, so this copy lets the Retrofit callbacks below
     * reach the string resources after construction.
     */
    private val appContext: Context = mContext

    // Courses of the given categories, one page at a time.
    fun courseCategories(
        scope: CoroutineScope,
        categories: String,
        page: String,
        limit: String
    ): LiveData<CustomResult<List<Course>>> =
        liveData(scope.coroutineContext, 0L) {
            // With a timeout of 0, the block is cancelled as soon as the LiveData loses its last
            // active observer. If it was cancelled before finishing, it restarts from here when
            // observed again, so loading is emitted again before a fresh request.
            emit(CustomResult.Companion.loading())
            // Only the SUCCESS and ERROR statuses of the collected flow are acted on. Any other
            // status falls to the empty branch and leaves the loading value already emitted.
            callApi {
                // Categories travel as a multipart form-data request body, while page and limit
                // are passed as plain strings, for example page "2" with limit "10".
                mEducationApi.courseCategories(
                    RequestBody.create(MultipartBody.FORM, categories),
                    page,
                    limit,
                    AppConfig.ApiConfig.getServiceId()
                )
            }.collect { result ->
                when (result.status) {
                    CustomResult.Status.SUCCESS -> {
                        // A SUCCESS result with null data emits nothing further, so observers keep
                        // the loading value.
                        result.data?.let { d2 ->
                            if (d2.parseCheck().getStatus() == 1) {
                                // Status 1 is the only value that takes the success branch. The
                                // data array is parsed into Course objects, so an empty array
                                // gives an empty list, not an error.
                                val res = ExpensiveObject.mGson.fromJson(
                                    d2.getDataArray(),
                                    Array<Course>::class.java
                                ).toList()
                                // emitSource attaches a one-value LiveData mapped to a success
                                // result. It stays attached until the block emits again, so
                                // observers receive the parsed list wrapped as success.
                                emitSource(MutableLiveData<List<Course>>().apply { value = res }.map {
                                    CustomResult.Companion.success(it)
                                })
                            } else {
                                // Any status other than 1 becomes an error holding the text of the
                                // server's error message.
                                emit(CustomResult.Companion.error(
                                    CustomResult.ErrorInfo(d2.getErrors().message.toString())
                                    ))
                            }
                        }
                    }

                    // Transport-level failures ignore any server text and carry the localized
                    // connection-error string instead.
                    CustomResult.Status.ERROR -> {
                        emit(
                            CustomResult.Companion.error(
                                CustomResult.ErrorInfo(context.resources.getString(StringIds.connectionError))
                            )
                        )
                    }

                    else -> {
                    }
                }
            }
        }

    /**
     * Reports a course event. No loading state is set first, so the returned LiveData holds no
     * value until the callback sets success or error.
     */
    fun logCourse(
        type: String,
        courseId: String,
        value: String
    ): LiveData<CustomResult<*>> {
        val data = MutableLiveData<CustomResult<*>>()
        // DataLoader builds the request body from the three strings. setValue below must run on
        // the main thread, so this relies on Retrofit delivering its callbacks there.
        this.mEducationApi.courseLog(
            DataLoader.getInstance()
                .courseLogBody(type, courseId, value)
        ).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                // An unsuccessful HTTP code or an empty body is reported as a connection error.
                if (response.isSuccessful && response.body() != null) {
                    response.body()!!.let { d2 ->
                        if (d2.parseCheck().getStatus() == 1) {
                            // Success carries no data; callers only learn that status 1 came back.
                            data.setValue(CustomResult.Companion.successEmpty<Any>())
                        } else {
                            data.setValue(
                                CustomResult.Companion.error<Any>(
                                    CustomResult.ErrorInfo(d2.getErrors().message.toString())
                                ))
                        }
                    }
                } else {
                    // The empty Throwable carries no detail; onFailure ignores it and sets the
                    // connection error.
                    onFailure(call, Throwable())
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                data.setValue(
                    CustomResult.Companion.error<Any>(
                        CustomResult.ErrorInfo(appContext.getString(StringIds.connectionError))
                    )
                )
            }
        })
        // Returned at once, before the reply arrives, so observers must wait for the callback's
        // value.
        return data
    }

    // Fire-and-forget playback report.
    fun logCoursePlay(
        fileId: String,
        value: String,
        lastSeen: String
    ) {
        // Each call enqueues with a new courseLogPlayCallback instance, and no outcome reaches the
        // caller, whether the call succeeds or fails.
        this.mEducationApi.courseLogPlay(
            DataLoader.getInstance()
                .courseLogPlayBody(fileId, value, lastSeen)
        )
            .enqueue(courseLogPlayCallback())
    }

    /**
     * Loads one course through the same flow as courseCategories. It parses the single data object
     * into a Course and passes the service id converted to a string.
     */
    fun getCourse(
        scope: CoroutineScope,
        courseId: String
    ): LiveData<CustomResult<Course>> =
        liveData(scope.coroutineContext, 0L) {
            emit(CustomResult.Companion.loading())
            callApi {
                mEducationApi.getCourse(courseId, AppConfig.ApiConfig.getServiceId().toString())
            }.collect { result ->
                when (result.status) {
                    CustomResult.Status.SUCCESS -> {
                        result.data?.let { d2 ->
                            if (d2.parseCheck().getStatus() == 1) {
                                // The data object, not an array, is mapped to one Course.
                                val res = ExpensiveObject.mGson.fromJson(
                                    d2.getData(),
                                    Course::class.java
                                )
                                // The single Course is wrapped as success through an attached
                                // source, as in the list queries.
                                emitSource(MutableLiveData<Course>().apply { value = res }.map {
                                    CustomResult.Companion.success(it)
                                })
                            } else {
                                emit(CustomResult.Companion.error(
                                    CustomResult.ErrorInfo(d2.getErrors().message.toString())
                                    ))
                            }
                        }
                    }

                    CustomResult.Status.ERROR -> {
                        emit(
                            CustomResult.Companion.error(
                                CustomResult.ErrorInfo(context.resources.getString(StringIds.connectionError))
                            )
                        )
                    }

                    else -> {
                    }
                }
            }
        }

    // Course list of a teacher, one page at a time.
    fun getCourseListTeacher(
        scope: CoroutineScope,
        teacherId: String,
        page: String,
        limit: String
    ): LiveData<CustomResult<List<Course>>> =
        liveData(scope.coroutineContext, 0L) {
            emit(CustomResult.Companion.loading())
            callApi {
                // Teacher id, page and limit go as plain strings together with the service id,
                // unlike the form body used for categories.
                mEducationApi.getCourseListTeacher(
                    teacherId,
                    page,
                    limit,
                    AppConfig.ApiConfig.getServiceId()
                )
            }.collect { result ->
                when (result.status) {
                    CustomResult.Status.SUCCESS -> {
                        result.data?.let { d2 ->
                            if (d2.parseCheck().getStatus() == 1) {
                                // Parsing matches courseCategories: status 1 selects the data
                                // array and turns it into a list.
                                val res = ExpensiveObject.mGson.fromJson(
                                    d2.getDataArray(),
                                    Array<Course>::class.java
                                ).toList()
                                emitSource(MutableLiveData<List<Course>>().apply { value = res }.map {
                                    CustomResult.Companion.success(it)
                                })
                            } else {
                                emit(CustomResult.Companion.error(
                                    CustomResult.ErrorInfo(d2.getErrors().message.toString())
                                    ))
                            }
                        }
                    }

                    // Transport failures again show only the connection-error string.
                    CustomResult.Status.ERROR -> {
                        emit(
                            CustomResult.Companion.error(
                                CustomResult.ErrorInfo(context.resources.getString(StringIds.connectionError))
                            )
                        )
                    }

                    else -> {
                    }
                }
            }
        }

    fun fetchWalletBalance(): LiveData<CustomResult<JsonObject>> {
        // Unlike logCourse, loading is set synchronously here, so observers see it before the call
        // is enqueued.
        val data = MutableLiveData<CustomResult<JsonObject>>()
        data.setValue(CustomResult.Companion.loading())
        mEducationApi.getWalletBalance()
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful && response.body() != null) {
                        response.body()!!.let { d2 ->
                            if (d2.parseCheck().getStatus() == 1) {
                                // Success hands the caller the whole reply object, not only its
                                // data part, so the caller must read the balance from it.
                                data.setValue(CustomResult.Companion.success(response.body()!!))
                            } else {
                                data.setValue(
                                    CustomResult.Companion.error(
                                        CustomResult.ErrorInfo(d2.getErrors().message.toString())
                                    ))
                            }
                        }
                    }
                }

                // Any transport failure replaces loading with the connection-error result.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    data.setValue(
                        CustomResult.Companion.error(
                            CustomResult.ErrorInfo(appContext.getString(StringIds.connectionError))
                        )
                    )
                }
            })
        return data
    }

    // On success the result carries the server's "message" field.
    fun reduceWallet(
        courseId: String,
        amount: Int
    ): MutableLiveData<CustomResult<String>> {
        val data = MutableLiveData<CustomResult<String>>()
        // Loading is set before the request, as in fetchWalletBalance.
        data.setValue(CustomResult.Companion.loading())
        // DataLoader builds the request body from the course id and the integer amount.
        val req = DataLoader.getInstance().walletReduceBody(courseId, amount)
        this.mEducationApi.getWalletReduce(req).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful && response.body() != null) {
                    response.body()!!.let { d2 ->
                        if (d2.parseCheck().getStatus() == 1) {
                            // Success expects the data object to hold a string field named
                            // message, and that text becomes the result value.
                            data.setValue(
                                CustomResult.Companion.success(
                                    d2.getData().get("message").asString
                                ))
                        } else {
                            // A status other than 1 carries the server's error message as the
                            // error text.
                            data.setValue(
                                CustomResult.Companion.error(
                                    CustomResult.ErrorInfo(d2.getErrors().message.toString())
                                ))
                        }
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                data.setValue(
                    CustomResult.Companion.error(
                        CustomResult.ErrorInfo(appContext.getString(StringIds.connectionError))
                    )
                )
            }
        })
        // The caller gets the same MutableLiveData instance that the callback later updates.
        return data
    }

    /**
     * A stateless callback, used only by logCoursePlay. As a nested rather than inner class, it
     * holds no reference to the repository.
     */
    private class courseLogPlayCallback : Callback<JsonObject> {
        override fun onResponse(
            call: Call<JsonObject>,
            response: Response<JsonObject>
        ) {
            // Only a successful HTTP code with a body reaches the status read.
            if (response.isSuccessful && response.body() != null) {
                // The status is read but not acted on.
                if (response.body()!!.parseCheck().getStatus() == 1) {
                }
            }
        }

        /**
         * Failures are dropped without any report.
         */
        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        }
    }
}
