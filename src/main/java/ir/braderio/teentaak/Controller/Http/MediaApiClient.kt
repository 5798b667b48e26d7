/*
 * Builds an API service rooted at the uploadMedia URL of DataLoader.serverConfig, captured once
 * when the object is first accessed. The config must be ready before that, and the URL stays fixed
 * afterwards. Requests use a client from ApiOkHttpFactory, the same factory as the main provider.
 */
package ir.braderio.teentaak.Controller.Http

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.google.gson.GsonBuilder
import ir.braderio.teentaak.Controller.Core.ApiOkHttpFactory
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.data.remote.ApiInterface
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.jackson.JacksonConverterFactory

object MediaApiClient {

    /**
     * Lenient mode lets responses with minor JSON syntax slips still parse.
     */
    private val gson = GsonBuilder()
        .setLenient()
        .create()

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(DataLoader.serverConfig.uploadMedia)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addConverterFactory(JacksonConverterFactory.create(createObjectMapper()))
        .client(ApiOkHttpFactory.createApiClient(MApp.app))
        .build()

    val apiService: ApiInterface = retrofit.create(ApiInterface::class.java)

    /**
     * Returns a fresh mapper on each call. With these options an extra field never fails parsing,
     * and a lone object can fill a list field.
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
