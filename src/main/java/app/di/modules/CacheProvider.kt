/*
 * Builds the Retrofit instances, each with Gson and Jackson converters, over OkHttp clients that
 * share one 10 MiB disk cache and the same timeouts. createRetrofit targets the upload address
 * read from DataLoader and hands its builder to PinnedOkHttpFactory to finish the client.
 * createDefaultRetrofit targets AppConfig.baseUrl and switches on the token, header and auth-error
 * interceptors. Both paths go through createOkHttpBuilder, and whichever runs first creates the
 * shared cache, so the application object must exist by then.
 */
package app.di.modules

import android.content.Context
import app.main.AppConfig
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.google.gson.GsonBuilder
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Core.PinnedOkHttpFactory
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Controller.Http.AuthErrorInterceptor
import ir.braderio.teentaak.Controller.Http.HeadersInterceptor
import ir.braderio.teentaak.Controller.Interceptors.NetworkInterceptor
import ir.braderio.teentaak.Controller.Http.OfflineCacheInterceptor
import ir.braderio.teentaak.Controller.Http.TokenRefreshInterceptor
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.jackson.JacksonConverterFactory

object CacheProvider {
    
    /**
     * Jackson here skips unknown JSON fields, reads a lone value as a one-element list, and reads
     * an empty array as null where an object is expected.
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
    
    private fun baseRetrofit(baseUrl: String): Retrofit.Builder {
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(GsonBuilder().setLenient().create()))
            .addConverterFactory(JacksonConverterFactory.create(createObjectMapper()))
    }
    
    fun createRetrofit(context: Context): Retrofit {
        // With both flags left false, this client gets only the debug-mode, network and
        // offline-cache interceptors.
        return baseRetrofit(DataLoader.getInstance().uploadAbrArvan)
            .client(PinnedOkHttpFactory.configureClient(createOkHttpBuilder(context)))
            .build()
    }
    
    fun createDefaultRetrofit(context: Context): Retrofit {
        return baseRetrofit(AppConfig.baseUrl)
            .client(createOkHttpBuilder(context, includeInterceptors = true, includeAuth = true).build())
            .build()
    }
    
    internal fun createOkHttpBuilder(
        context: Context, 
        includeInterceptors: Boolean = false,
        includeAuth: Boolean = false
    ): OkHttpClient.Builder {
        // Application interceptors run in the order added, so a request passes token refresh and
        // headers before auth-error and offline-cache handling; the network interceptor sees only
        // calls that reach the network, not answers served from the cache.
        return OkHttpClient.Builder().apply {
            cache(sharedCache)
            configureTimeouts(this)
            
            if (includeInterceptors) {
                addInterceptor(TokenRefreshInterceptor())
                addInterceptor(HeadersInterceptor())
            }
            
            if (AgeFormatter.isDebugMode()) {
                addInterceptor(g.g.a.a(context))
            }
            
            if (includeAuth) {
                addInterceptor(AuthErrorInterceptor())
            }
            
            addNetworkInterceptor(NetworkInterceptor())
            addInterceptor(OfflineCacheInterceptor())
        }
    }
    
    // OkHttp allows one Cache per directory, so both clients share this one.
    private val sharedCache: Cache by lazy { createCache() }

    fun createCache(): Cache {
        // MApp.app must be set before this runs, since its cache directory holds the cache folder.
        val cacheDir = File(MApp.app.cacheDir, "com.example.app.di")
        // 10 * 1024 * 1024 = 10,485,760 bytes; the L makes the product a Long.
        val cacheSize = 10 * 1024 * 1024L // 10 MiB
        return Cache(cacheDir, cacheSize)
    }
    
    private fun configureTimeouts(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        return builder.apply {
            readTimeout(60, TimeUnit.SECONDS)
            connectTimeout(60, TimeUnit.SECONDS)
            writeTimeout(2, TimeUnit.MINUTES)
        }
    }
}
