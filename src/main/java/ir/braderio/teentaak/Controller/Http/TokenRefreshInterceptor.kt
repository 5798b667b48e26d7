package ir.braderio.teentaak.Controller.Http

import app.data.common.BaseResponseModel
import app.main.AppConfig
import app.prefs.SessionPrefs
import app.prefs.UserPrefs
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.forceLogout
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.MApp
import ir.norsabex.lib.Core.ExpensiveObject
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class TokenRefreshInterceptor : Interceptor {

    /**
     * Example: "/v1/renew" has the segments ["v1", "renew"], so segment 1 matches.
     */
    private fun isRenewRequest(request: Request): Boolean {
        // Check if the request path matches the renew endpoint pattern
        val pathSegments = request.url().encodedPathSegments()
        return pathSegments?.getOrNull(1) == "renew"
    }
    override fun intercept(chain: Interceptor.Chain): Response {
        var response = chain.proceed(chain.request())
        val request = chain.request()
        // Renew calls are returned as they are, so a failed renew never starts another renew.
        if (isRenewRequest(request)) return response
        if (response.code() == 401 || response.code() == 403) {
            try {
                // Parse failures are swallowed and the renew below is still tried. The body is
                // peeked, so a response returned below still has it.
                val base = ExpensiveObject.mGson.fromJson(response.peekBody(Long.MAX_VALUE).string(), BaseResponseModel::class.java)
                //Invalid Token
                if (base.errors!!.code == 401001) {
                    forceLogout()
                    return response
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            // One renew at a time, across all clients: a call whose token another call renewed
            // meanwhile is retried once with the token now stored, with no renew of its own.
            synchronized(renewLock) {
                val sent = response.request().header("Authorization")
                val stored = SessionPrefs.getUserToken(MApp.app)
                if (sent != null && sent.startsWith("Bearer ") && sent != "Bearer $stored") {
                    response.close()
                    return chain.proceed(
                        request.newBuilder()
                            .removeHeader("Authorization")
                            .addHeader("Authorization", "Bearer $stored")
                            .method(request.method(), request.body())
                            .build()
                    )
                }
                val ai = ApiProvider.apiService

                // Synchronous call on the interceptor's thread, before the original call returns.
                val n = ai.getNewToken(SessionPrefs.getHeaders(MApp.app, AppConfig.ApiConfig.version)).execute()
                // Only a successful renew is read; any other result (5xx too) keeps the original response.
                if (n != null && n.isSuccessful) {
                    val uid = UserPrefs.getUserId(MApp.app)
                    // data must hold both token and refresh_token, or this throws out of intercept.
                    val newToken = getData(n.body()!!).get("token").asString
                    val newRefreshToken = getData(n.body()!!).get("refresh_token").asString
                    // Both tokens are stored in prefs and in serverConfig under the current user id.
                    SessionPrefs.setUserToken(newToken, MApp.app)
                    SessionPrefs.setToken(newRefreshToken, MApp.app)
                    DataLoader.serverConfig.saveUserToken(newToken, uid)
                    DataLoader.serverConfig.saveRefreshToken(newRefreshToken, uid)
                    // Retried once with the Authorization header replaced by the new token; OkHttp needs
                    // the first response closed before it.
                    response.close()
                    response = chain.proceed(
                        request.newBuilder()
                            .removeHeader("Authorization")
                            .addHeader("Authorization", "Bearer $newToken")
                            .method(request.method(), request.body())
                            .build()
                    )
                } else if (n != null && (n.code() == 401 || n.code() == 403)) {
                    forceLogout()
                }
            }
        }


        return response
    }

    private companion object {
        val renewLock = Any()
    }
}
