/*
 * Fetches the user's profile, invitees and notifications through UserApi and exposes each as
 * LiveData of CustomResult that first holds loading and then success or error. The first two
 * methods run a coroutine liveData block in the caller's scope context. Each block collects the
 * flow from callApi, checks the raw payload's success flag with parseCheck, and parses the data
 * with the shared Gson instance. Notifications instead go through a Retrofit Callback that writes
 * into a MutableLiveData. Error text comes either from the server's error field or from string
 * resources read through the inherited context.
 */
package app.media.repository

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.map
import app.data.common.BaseDataSource
import app.data.common.BaseResponseModel
import app.data.common.CustomResult
import app.invite.model.Invitee
import app.main.StringIds
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getDataArray
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Model.UserNotification
import ir.braderio.teentaak.Model.UserProfile2
import ir.braderio.teentaak.data.remote.UserApi
import ir.norsabex.lib.Core.ExpensiveObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserRepo(mContext: Context, private val mUserApi: UserApi): BaseDataSource(mContext) {

    fun getProfile(
        scope: CoroutineScope,
        userId: Int = 1
    ): LiveData<CustomResult<UserProfile2>> {

        // The 0L timeout makes the block cancel as soon as the LiveData has no active observer. A
        // block cancelled before it finishes runs again from the start, with a new API call, when
        // an observer becomes active again.
        return liveData(scope.coroutineContext, 0L) {
            emit(CustomResult.loading())

            // Emissions with a status other than SUCCESS or ERROR reach the empty else branch and
            // emit nothing, because loading was already emitted just above.
            callApi { mUserApi.getProfile(userId) }.collect {

                when (it.status) {
                    // A SUCCESS carrying null data emits nothing, so observers keep seeing
                    // loading.
                    CustomResult.Status.SUCCESS -> it.data?.let { rawData ->
                        val success = parseCheck(rawData).value
                        // Only a flag equal to 1 leads to parsing. Any other value, including
                        // null, is treated as a server-side error.
                        if (success == 1) {
                            val profile = ExpensiveObject.mGson.fromJson(
                                getData(rawData),
                                UserProfile2::class.java
                            )
                            // emitSource adds a one-value source mapped to success and removes any
                            // source added earlier, so observers receive exactly one success
                            // value.
                            emitSource(MutableLiveData<UserProfile2>().apply { value = profile }.map { CustomResult.success(it) })
                        } else {
                            // If the errors value is null, toString gives the text "null" as the
                            // message.
                            emit(CustomResult.error(errorMessage = CustomResult.ErrorMessage(getErrors(rawData).value.toString())))
                        }
                    }
                    // Transport failures discard the original error and show the generic
                    // requestFailed string instead.
                    CustomResult.Status.ERROR -> emit(CustomResult.error(errorMessage = CustomResult.ErrorMessage(context.resources.getString(StringIds.requestFailed))))
                    else -> {}
                }

            }
        }
    }

    fun getUserIntroduced(
        scope: CoroutineScope
    ): LiveData<CustomResult<List<Invitee?>>> {

        return liveData(scope.coroutineContext, 0L) {
            emit(CustomResult.loading())

            callApi { mUserApi.getUserIntroduced() }.collect {

                when (it.status) {
                    CustomResult.Status.SUCCESS -> it.data?.let { rawData ->
                        val success = parseCheck(rawData).value
                        if (success == 1) {
                            // The array type allows null elements, so the resulting list can
                            // contain nulls. Callers have to handle them.
                            val data = ExpensiveObject.mGson.fromJson(
                                getDataArray(rawData),
                                Array<Invitee?>::class.java
                            ).asList()
                            emitSource(MutableLiveData<List<Invitee?>>().apply { value = data }.map { CustomResult.success(it) })
                        } else {
                            emit(CustomResult.error(errorMessage = CustomResult.ErrorMessage(getErrors(rawData).value.toString())))
                        }
                    }
                    CustomResult.Status.ERROR -> emit(CustomResult.error(errorMessage = CustomResult.ErrorMessage(context.resources.getString(StringIds.requestFailed))))
                    else -> {}
                }

            }
        }
    }


    /**
     * Returns at once with loading set synchronously through setValue, so it must be called on the
     * main thread. The Retrofit callback sets the final value later.
     */
    fun getUserNotifications(): LiveData<CustomResult<List<UserNotification>>> {
        val liveData = MutableLiveData<CustomResult<List<UserNotification>>>()
        liveData.value = CustomResult.loading()
        mUserApi.getUserNotifications()
            .enqueue(object : Callback<BaseResponseModel<List<UserNotification>>> {

                override fun onFailure(
                    call: Call<BaseResponseModel<List<UserNotification>>>
                    , t: Throwable
                ) {

                    // Network failures use code 1001, so callers can tell them from server errors
                    // and choose not to show a message.
                    liveData.value = CustomResult.error(
                        errorMessage =
                        CustomResult.ErrorMessage(
                            context.getString(StringIds.networkFailure)
                            , 1001
                        )
                    )

                }

                override fun onResponse(
                    call: Call<BaseResponseModel<List<UserNotification>>>,
                    response: Response<BaseResponseModel<List<UserNotification>>>
                ) {

                    // Both a non-2xx status and an empty body end up as requestFailed.
                    if (response.isSuccessful && response.body() != null) {

                        val data = response.body()!!
                        if (data.success == 1) {
                            // If the flag is 1 but data is null, no value is set and the LiveData
                            // stays at loading.
                            data.data?.let { data ->
                                liveData.value = CustomResult.success(data)
                            }
                        } else {
                            // Assumes an errors object is present whenever the flag is not 1.
                            liveData.value = CustomResult.error(
                                errorMessage = CustomResult.ErrorMessage(data.errors!!.message.toString())
                            )
                        }

                    } else {
                        liveData.value = CustomResult.error(
                            errorMessage = CustomResult.ErrorMessage(context.getString(StringIds.requestFailed))
                        )
                    }

                }

            })
        // Callers observe this object. Every later state arrives only through the callback.
        return liveData
    }

}
