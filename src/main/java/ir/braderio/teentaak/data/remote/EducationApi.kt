/*
 * Declares Retrofit endpoints for listing and looking up courses, filtering courses by category,
 * logging play and progress, and reading or reducing the wallet balance. The listing calls are
 * suspend functions that return Response<JsonObject>. The logging and wallet calls return Call
 * objects, which the caller must enqueue or execute itself.
 */
package ir.braderio.teentaak.data.remote

import com.google.gson.JsonObject
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface EducationApi {

    @GET("course/list-teacher")
    suspend fun getCourseListTeacher(
        @Query("teacher") teacher: String,
        @Query("page") page: String,
        @Query("limit") limit: String,
        @Query("service_id") serviceId: Int,
    ): Response<JsonObject>

    @Headers("X-Cache: 0")
    @GET("course/list")
    suspend fun getCourse(
        @Query("id") id: String,
        @Query("service_id") serviceId: String,
    ): Response<JsonObject>

    /**
     * This is a multipart request: categories travels as a form part, while paging and service_id
     * stay in the query string.
     */
    @Multipart
    @POST("course/list-categories")
    suspend fun courseCategories(
        @Part("categories") categories: RequestBody,
        @Query("page") page: String,
        @Query("limit") limit: String,
        @Query("service_id") serviceId: Int,
    ): Response<JsonObject>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("course/play")
    fun courseLogPlay(@Body data: JsonObject?): Call<JsonObject>

    @Headers("Content-Type: application/json", "Accept: application/json")
    @POST("course/log")
    fun courseLog(@Body data: JsonObject?): Call<JsonObject>

    @Headers("X-Cache: 0")
    @GET("user/wallet-balance")
    fun getWalletBalance(): Call<JsonObject>

    /**
     * This returns a Call and takes a nullable body, unlike WalletApi.getWalletReduce, which posts
     * to the same path.
     */
    @Headers("Content-Type: application/json", "Accept: application/json", "X-Cache: 0")
    @POST("wallet/reduce")
    fun getWalletReduce(
        @Body data: JsonObject?
    ): Call<JsonObject>
}
