/*
 * Creates the app's main API service once, when the object is first touched. Retrofit gets its
 * base URL from the API config, a lenient Gson and a Jackson mapper as converters, and the
 * ApiOkHttpFactory client. ApiClient forwards to that same service, so every caller shares one
 * instance.
 */
package ir.braderio.teentaak.Controller.Http

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.google.gson.GsonBuilder
import ir.braderio.teentaak.Controller.Core.ApiOkHttpFactory
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.data.remote.ApiInterface
import app.main.AppConfig
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.jackson.JacksonConverterFactory

object ApiProvider {
    private val gson = GsonBuilder().setLenient().create()

    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(AppConfig.ApiConfig.getBaseUrl())
        .addConverterFactory(GsonConverterFactory.create(gson))
        .addConverterFactory(JacksonConverterFactory.create(createObjectMapper()))
        .client(ApiOkHttpFactory.createApiClient(MApp.app))
        .build()

    val apiService: ApiInterface = retrofit.create(ApiInterface::class.java)

    /** The form most callers use: ApiClient.getApiService() or ApiClient.apiService, both the service above. */
    object ApiClient {
        val apiService: ApiInterface get() = ApiProvider.apiService
        // The property above already has the JVM getter name getApiService, so this function is
        // renamed to avoid a clash, and Java sees it as apiService().
        @JvmName("apiService") fun getApiService(): ApiInterface = apiService
    }

    fun createObjectMapper(): ObjectMapper {
        return ObjectMapper().apply {
            configure(DeserializationFeature.UNWRAP_ROOT_VALUE, false)
            configure(SerializationFeature.WRAP_ROOT_VALUE, false)
            // Unknown JSON fields are ignored. With the two features below, {"id":1} fills a list
            // field as a one-item list, and [] given for an object reads as null.
            configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY)
            enable(DeserializationFeature.ACCEPT_EMPTY_ARRAY_AS_NULL_OBJECT)
        }
    }
}
