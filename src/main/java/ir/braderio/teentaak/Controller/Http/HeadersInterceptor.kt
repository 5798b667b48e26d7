/*
 * Adds the bearer token and a fixed set of app and device headers to each outgoing request before
 * it proceeds down the chain. Apart from these headers, the request is left as the caller built
 * it.
 */
package ir.braderio.teentaak.Controller.Http

import android.os.Build
import app.prefs.SessionPrefs
import app.prefs.UserPrefs
import app.main.AppConfig
import ir.braderio.teentaak.Controller.Extention.getBuildConfigValue
import ir.braderio.teentaak.Controller.MApp
import okhttp3.Interceptor
import okhttp3.Response

class HeadersInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val newRequestBuilder = request.newBuilder()

        // The stored token is attached only when it is non-empty and the request has no
        // Authorization header yet, so a header set by the caller is kept.
        if (SessionPrefs.getUserToken(MApp.app).isNotEmpty() &&
            request.newBuilder().build().header("Authorization") == null
        ) {
            newRequestBuilder.addHeader("Authorization", "Bearer ${SessionPrefs.getUserToken(MApp.app)}")
        }

        // header() replaces any value of the same name, so these headers never appear twice. A
        // null build-config value is sent as the text null.
        newRequestBuilder
            .header("version", AppConfig.ApiConfig.version)
            .header("x-device-name", Build.MANUFACTURER + " " + Build.MODEL)
            .header("x-platform", "android ${Build.VERSION.RELEASE}")
            .header("x-version-code", "${getBuildConfigValue(MApp.app, "VERSION_CODE")}")
            .header("x-version-name", "${getBuildConfigValue(MApp.app, "VERSION_NAME")}")
            .header("x-package-name", "${getBuildConfigValue(MApp.app, "APPLICATION_ID")}")
            .header("x-device-id", UserPrefs.getFirebaseId())

        return chain.proceed(newRequestBuilder.build())
    }
}
