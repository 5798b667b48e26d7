/*
 * Declares Retrofit endpoints for OTP checks, profile and point lookups, deep-link resolution, app
 * settings and pages. Most return Call<JsonObject>, while settings and pages suspend.
 */
package ir.braderio.teentaak.data.remote

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface GeneralApi {

    @GET("otp/check?")
    fun checkTci(@Query("mobile") mobile: String): Call<JsonObject>

    @GET("user/getprofile")
    fun getSimpleUserDetail(): Call<JsonObject>

    @GET("lottery/program-points")
    fun getUserPoint(@Query("program") program: Int): Call<JsonObject>

    /**
     * getDeepLink and getDeepLinkOnlyByItemId share one path, and this variant also sends the
     * service, product, vitrine and course ids.
     */
    @GET("deep-link/link")
    fun getDeepLink(
        @Query("item_id") itemId: String,
        @Query("service_id") serviceId: String,
        @Query("product") product: String,
        @Query("vitrine") vitrine: String,
        @Query("course_id") courseId: String,
    ): Call<JsonObject>

    @GET("deep-link/link")
    fun getDeepLinkOnlyByItemId(@Query("item_id") itemId: String): Call<JsonObject>

    @GET("authenticate/setting")
    suspend fun getSetting(): Response<JsonObject>

    /**
     * A null serviceId leaves service_id out of the query string.
     */
    @GET("app/pages")
    suspend fun getPages(@Query("id") id: Int, @Query("service_id") serviceId: Int?): Response<JsonObject>
}
