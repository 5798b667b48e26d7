/*
 * Declares Retrofit suspend endpoints for filtered news lists, article detail, view counting and
 * paged comments. Typed calls parse the body into BaseResponseModel, while the list stays a raw
 * JsonObject.
 */
package ir.braderio.teentaak.data.remote

import app.settings.AppConfig
import app.data.common.BaseResponseModel
import com.google.gson.JsonObject
import ir.braderio.teentaak.Model.Article
import ir.braderio.teentaak.Model.Comment2
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface NewsApi {

    /**
     * Each entry of queries becomes a query parameter, so the caller chooses all filters and
     * paging; AuthenticationApi.getNews calls the same path.
     */
    @GET("news/list")
    suspend fun getNews(@QueryMap queries: Map<String, String>): Response<JsonObject>

    @Headers("X-Cache: 0")
    @GET("news/detail")
    suspend fun getNewsDetail(@Query("id") id: String): Response<BaseResponseModel<Article>>

    @GET("news/views")
    suspend fun getNewsView(@Query("source_id") sourceId: String,): Response<BaseResponseModel<Any>>

    /**
     * If the caller omits limit, it defaults to AppConfig.getInstance().defaultLimit. The body is
     * parsed into a list of Comment2.
     */
    @GET("news/comment-list")
    @Headers("X-Cache: 0")
    suspend fun getNewsComment(
        @Query("source_id") sourceId: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int = AppConfig.getInstance().defaultLimit,
    ): Response<BaseResponseModel<List<Comment2>>>
}
