/*
 * Declares Retrofit suspend calls that fetch a webinar's details and join it, both keyed by
 * webinar_id.
 */
package ir.braderio.teentaak.data.remote

import com.google.gson.JsonObject
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface WebinarApi {

    /**
     * Only the details call sends the X-Cache: 0 header.
     */
    @GET("webinar/details")
    @Headers("X-Cache: 0")
    suspend fun getWebinarDetails(@Query("webinar_id") webinarId: String): Response<JsonObject>

    @GET("webinar/join")
    suspend fun joinWebinar(@Query("webinar_id") webinarId: String): Response<JsonObject>
}
