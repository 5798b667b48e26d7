/*
 * Declares Retrofit suspend endpoints for logging in by mobile number, listing news with
 * caller-chosen query parameters, and paging news comments. Typed results come wrapped in
 * BaseResponseModel inside a Retrofit Response, and the news list comes as a raw JsonObject.
 */
package ir.braderio.teentaak.data.remote

import com.google.gson.JsonObject
import ir.braderio.teentaak.Model.AuthResponse
import ir.braderio.teentaak.Model.Comment2
import app.data.common.BaseResponseModel
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface AuthenticationApi {

    /**
     * The mobile number is sent as a form-encoded field, and the fixed X-Cache: 0 header goes with
     * the request.
     */
    @Headers("X-Cache: 0")
    @FormUrlEncoded
    @POST("authenticate/login")
    suspend fun login(
        @Field("mobile") mobile: String
    ): Response<BaseResponseModel<AuthResponse>>

    @GET("news/list")
    suspend fun getNews(
        @QueryMap queries: Map<String, String>,
    ): Response<JsonObject>

    @GET("news/comment-list")
    @Headers("X-Cache: 0")
    suspend fun getNewsComment(
        @Query("source_id") source_id: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int,
    ): Response<BaseResponseModel<List<Comment2>>>
}
