/*
 * Declares Retrofit suspend endpoints that create a video in a channel and fetch a video by id.
 * The caller passes the headers map on each call, so any authentication must come with every
 * request.
 */
package ir.braderio.teentaak.data.remote

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface AbrArvanApi {

    @POST("channels/{channel_id}/videos")
    suspend fun uploadVideoAbrArvan(
        @HeaderMap headers: Map<String, String>,
        @Path("channel_id") channelId: String,
        @Body data: JsonObject
    ): Response<JsonObject>

    /**
     * secureExpireTime is sent as the secure_expire_time query value exactly as the caller formats
     * it.
     */
    @GET("videos/{id}")
    suspend fun getAbrArvanLink(
        @HeaderMap headers: Map<String, String>,
        @Path("id") id: String,
        @Query("secure_expire_time") secureExpireTime: String
    ): Response<JsonObject>
}
