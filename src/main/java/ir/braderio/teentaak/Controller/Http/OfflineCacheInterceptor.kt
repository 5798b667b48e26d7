/*
 * When the device reports no network, rewrites each request so that a cached response may be used
 * instead. With a network, the request passes through untouched.
 */
package ir.braderio.teentaak.Controller.Http

import android.util.Log
import ir.braderio.teentaak.Controller.Extention.isNetworkAvailable
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

class OfflineCacheInterceptor : Interceptor {
    private val cacheControlHeader = "Cache-Control"
    private val pragmaHeader = "Pragma"
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        Log.d("TAG", "offline interceptor: called.")
        var request = chain.request()
        if (!isNetworkAvailable()) {
            // A cached response up to seven days past its expiry is acceptable: one three days
            // stale qualifies, and one eight days stale does not.
            val cacheControl = CacheControl.Builder()
                .maxStale(7, TimeUnit.DAYS)
                .build()
            request = request.newBuilder()
                .removeHeader(pragmaHeader)
                .removeHeader(cacheControlHeader)
                .cacheControl(cacheControl)
                .build()
        }
        return chain.proceed(request)
    }
}
