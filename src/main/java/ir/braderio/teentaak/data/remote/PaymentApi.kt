/*
 * Declares one paged Retrofit call for coin packages. Its elements are typed as Any, so Gson's
 * default parsing decides their structure.
 */
package ir.braderio.teentaak.data.remote

import app.data.common.BaseResponseModel
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Query

interface PaymentApi {
    @GET("coin/list")
    @Headers("X-Cache: 0")
    suspend fun getCoinPackagesModel(
        @Query("page") page: Int,
        @Query("limit") limit: Int
    ): Response<BaseResponseModel<List<Any>>>
}
