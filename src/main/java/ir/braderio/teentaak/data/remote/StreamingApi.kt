/*
 * Declares one multipart upload call whose response body is read as a String instead of being
 * parsed as JSON.
 */
package ir.braderio.teentaak.data.remote

import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface StreamingApi {

    @POST("upload")
    @Multipart
    suspend fun uploadStreamingMedia(
        @Part file: MultipartBody.Part
    ): Response<String>
}
