/*
 * Declares wallet endpoints. The balance and reduce calls suspend, while the voucher check and
 * charge calls return Call objects that the caller must run.
 */
package ir.braderio.teentaak.data.remote

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

interface WalletApi {
    @GET("user/wallet-balance")
    @Headers("X-Cache: 0")
    suspend fun getWalletBalance(): Response<JsonObject>

    /**
     * Both the voucher and token values go in the query string of GET requests.
     */
    @GET("wallet/sharj")
    @Headers("X-Cache: 0")
    fun checkWalletVoucher(@Query("voucher") voucher: String): Call<JsonObject>

    @GET("wallet/charge")
    @Headers("X-Cache: 0")
    fun walletCharge(@Query("token") token: String): Call<JsonObject>

    /**
     * Unlike EducationApi.getWalletReduce, this call needs a non-null body and suspends instead of
     * returning a Call.
     */
    @Headers("Content-Type: application/json", "Accept: application/json", "X-Cache: 0")
    @POST("wallet/reduce")
    suspend fun getWalletReduce(@Body data: JsonObject): Response<JsonObject>
}
