/*
 * Declares Retrofit suspend calls that upload a file with its metadata to a repository and fetch a
 * media handle for stored content.
 */
package ir.braderio.teentaak.data.remote

import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface RahpoApi {

    /**
     * The caller builds each metadata field, including submit, as a separate RequestBody part next
     * to the unnamed file part.
     */
    @POST("repo/upload")
    @Multipart
    suspend fun uploadMedia(
        @Part file: MultipartBody.Part,
        @Part("file_content") fileContent: RequestBody,
        @Part("file_name") fileName: RequestBody,
        @Part("file_type") fileType: RequestBody,
        @Part("access_mode") accessMode: RequestBody,
        @Part("provider_code") providerCode: RequestBody,
        @Part("submit") submit: RequestBody,
    ): Response<JsonObject>

    /**
     * userName and password go as query parameters together with the provider and content ids.
     */
    @GET("repo/get_media_handle")
    suspend fun getVitrinRahpoLink(
        @Query("provider_code") providerCode: String,
        @Query("content_id") contentId: String,
        @Query("user_name") userName: String,
        @Query("password") password: String
    ): Response<JsonObject>
}
