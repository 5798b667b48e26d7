/*
 * Declares Retrofit calls for the user profile, introduced users and notifications. Notifications
 * return a Call that the caller must run, and the other two suspend.
 */
package ir.braderio.teentaak.data.remote

import com.google.gson.JsonObject
import ir.braderio.teentaak.Model.UserNotification
import app.data.common.BaseResponseModel
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface UserApi {

    /**
     * skipWallet is sent as an integer query flag, and the X-Cache: 0 header goes with each
     * profile request.
     */
    @GET("user/getprofile")
    @Headers("X-Cache: 0")
    suspend fun getProfile(@Query("skipWallet") skipWallet: Int): Response<JsonObject>

    @GET("user/introduced")
    suspend fun getUserIntroduced(): Response<JsonObject>

    @GET("user/notifications")
    fun getUserNotifications(): Call<BaseResponseModel<List<UserNotification>>>
}
