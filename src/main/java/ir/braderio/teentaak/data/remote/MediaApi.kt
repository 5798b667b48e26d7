/*
 * Declares Retrofit suspend endpoints for media categories, paged media lists, single items and
 * playable files, audio detail, views, likes, comments, deletion and uploads. When a caller omits
 * the limit on a paged call, it defaults to AppConfig.getInstance().defaultLimit, read again on
 * each such call. Uploads and comment saving are multipart: text fields go as RequestBody parts
 * and the file goes as a MultipartBody.Part.
 */
package ir.braderio.teentaak.data.remote

import app.settings.AppConfig
import app.data.common.BaseResponseModel
import com.google.gson.JsonObject
import ir.braderio.teentaak.Model.Media
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface MediaApi {

    @GET("media/category")
    suspend fun getMediaCategory(
        @Query("program") program: String,
        @Query("source") source: String,
        @Query("service_id") serviceId: Int
    ): Response<JsonObject>

    /**
     * Sends both X-Cache: 0 and ChangeVersionTo7: 1, and getVitrinAudioDetail sends the same pair.
     */
    @GET("media/list")
    @Headers("X-Cache: 0", "ChangeVersionTo7: 1")
    suspend fun getMedia(
        @Query("tile") tile: String,
        @Query("category") category: String,
        @Query("page") page: Int,
        @Query("limit") limit: Int = AppConfig.getInstance().defaultLimit
    ): Response<JsonObject>

    @GET("media/media")
    @Headers("X-Cache: 0")
    suspend fun getMediaById(
        @Query("id") id: String,
    ): Response<BaseResponseModel<Media>>

    @GET("media/play")
    suspend fun getMediaFile(@Query("id") id: String): Response<JsonObject>

    @GET("music/show")
    @Headers("X-Cache: 0", "ChangeVersionTo7: 1")
    suspend fun getVitrinAudioDetail(@Query("id") id: String): Response<BaseResponseModel<Any>>

    /**
     * mediaView, likeMedia and dislikeMedia all use GET and pass the media id as source_id.
     */
    @GET("media/views")
    suspend fun mediaView(@Query("source_id") sourceId: String): Response<JsonObject>

    @GET("media/like")
    @Headers("X-Cache: 0")
    suspend fun likeMedia(@Query("source_id") sourceId: String): Response<JsonObject>

    @GET("media/dislike")
    @Headers("X-Cache: 0")
    suspend fun dislikeMedia(@Query("source_id") sourceId: String): Response<JsonObject>

    /**
     * sourceId is an Int here, while the view, like and dislike calls take it as a String; either
     * way it ends up as the source_id query value.
     */
    @GET("media/comment-list")
    @Headers("X-Cache: 0")
    suspend fun getMediaComment(
        @Query("source_id") sourceId: Int,
        @Query("page") page: Int,
        @Query("limit") limit: Int = AppConfig.getInstance().defaultLimit,
    ): Response<JsonObject>

    /**
     * The caller must build both source_id and comment as RequestBody parts.
     */
    @Headers("X-Cache: 0")
    @Multipart
    @POST("media/comment-save")
    suspend fun mediaComment(
        @Part("source_id") sourceId: RequestBody,
        @Part("comment") comment: RequestBody
    ): Response<JsonObject>

    @GET("media/delete")
    @Headers("X-Cache: 0")
    suspend fun deleteUsersMedia(@Query("id") id: String): Response<JsonObject>

    @Headers("X-Cache: 0")
    @Multipart
    @POST("media/upload")
    suspend fun submitUploadMedia(
        @Part("file_id") fileId: RequestBody,
        @Part("category") category: RequestBody,
        @Part("type") type: RequestBody,
        @Part("title") title: RequestBody,
        @Part file: MultipartBody.Part
    ): Response<JsonObject>

    @Headers("X-Cache: 0")
    @Multipart
    @POST("media/upload")
    suspend fun submitUploadMediaPicture(
        @Part("file_id") fileId: RequestBody,
        @Part("category") category: RequestBody,
        @Part("type") type: RequestBody,
        @Part("title") title: RequestBody,
        @Part file: MultipartBody.Part
    ): Response<JsonObject>
}
