/*
 * Declares a single Retrofit suspend call that fetches the user's complaint list, sending the
 * X-Cache: 0 header.
 */
package ir.braderio.teentaak.data.remote

import app.data.common.BaseResponseModel
import ir.braderio.teentaak.Model.Complains as ComplainList
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers

interface ComplainsApi {

    @Headers("X-Cache: 0")
    @GET("user/complains")
    suspend fun getComplains(): Response<BaseResponseModel<ComplainList>>
}
