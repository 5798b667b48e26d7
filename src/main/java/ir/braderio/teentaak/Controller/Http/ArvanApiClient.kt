/*
 * Builds an API service whose base URL, the uploadAbrArvan value of DataLoader.serverConfig, is
 * read once when the object is first used. That config must therefore be loaded before then, and
 * later changes to it are not seen. Calls go through the client from PinnedOkHttpFactory.
 */
package ir.braderio.teentaak.Controller.Http

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.google.gson.GsonBuilder
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Core.PinnedOkHttpFactory
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.data.remote.ApiInterface
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.jackson.JacksonConverterFactory

object ArvanApiClient {

    /**
     * Lenient parsing accepts JSON that strict Gson would reject, such as unquoted names.
     */
    private val gson = GsonBuilder()
        .setLenient()
        .create()

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(DataLoader.serverConfig.uploadAbrArvan)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addConverterFactory(JacksonConverterFactory.create(createObjectMapper()))
        .client(PinnedOkHttpFactory.createPinnedClient(MApp.app))
        .build()

    val apiService: ApiInterface = retrofit.create(ApiInterface::class.java)

    /**
     * Unknown properties are skipped, a single value is taken where an array is expected, and []
     * may stand for a null object.
     */
    fun createObjectMapper(): ObjectMapper {
        return ObjectMapper().apply {
            configure(DeserializationFeature.UNWRAP_ROOT_VALUE, false)
            configure(SerializationFeature.WRAP_ROOT_VALUE, false)
            configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
            enable(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT)
        }
    }
}
