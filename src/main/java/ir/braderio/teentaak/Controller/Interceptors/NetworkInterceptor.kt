package ir.braderio.teentaak.Controller.Interceptors

import java.io.IOException
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Network interceptor of the default client: marks each network response storable in the
 * client's Cache (max-age 0, so online calls still go to the network), which lets
 * OfflineCacheInterceptor serve it while offline.
 */
class NetworkInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        return response.newBuilder()
            .removeHeader("Pragma")
            .header("Cache-Control", CacheControl.Builder().maxAge(0, java.util.concurrent.TimeUnit.SECONDS).build().toString())
            .build()
    }
}
