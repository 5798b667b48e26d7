/*
 * Declares Retrofit suspend calls that list polls by category and post the answers to one poll.
 */
package ir.braderio.teentaak.data.remote

import com.google.gson.JsonObject
import ir.braderio.teentaak.Model.PollAnswer
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface PollApi {

    @GET("polls/list")
    @Headers("X-Cache: 0")
    suspend fun getPollList(
        @Query("category") category: String,
    ): Response<JsonObject>

    /**
     * The poll id goes in the query string, and the answers are serialized as a JSON array body.
     */
    @Headers("Content-Type: application/json", "Accept: application/json", "X-Cache: 0")
    @POST("polls/answer")
    suspend fun sendPollAnswer(
        @Query("id") id: Int,
        @Body data: ArrayList<PollAnswer>
    ): Response<JsonObject>
}
