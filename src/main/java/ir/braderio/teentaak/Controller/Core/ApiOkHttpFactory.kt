package ir.braderio.teentaak.Controller.Core

import android.content.Context
import app.di.modules.CacheProvider
import okhttp3.OkHttpClient

/**
 * The unpinned client of the app's own API: CacheProvider's cache and timeouts with the token
 * refresh, header, auth-error, network and offline-cache interceptors (the same client that the
 * DI module's default Retrofit gets).
 */
object ApiOkHttpFactory {

    /**
     * Every call builds a new client; callers keep the one they get.
     */
    fun createApiClient(context: Context): OkHttpClient {
        return CacheProvider.createOkHttpBuilder(context, includeInterceptors = true, includeAuth = true).build()
    }
}
