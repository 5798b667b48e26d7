/*
 * Checks each response for the server's 401001 error inside an HTTP 200 reply and forces a logout
 * when success is 0 and that code is present. The response is then passed on with the same status
 * and headers.
 */
package ir.braderio.teentaak.Controller.Http

import app.data.common.BaseResponseModel
import ir.braderio.teentaak.Controller.Extention.forceLogout
import ir.norsabex.lib.Core.ExpensiveObject
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

class AuthErrorInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val responseBodyString = response.body()?.string()

        try {
            if (response.code() == 200) {
                val base = ExpensiveObject.mGson.fromJson(responseBodyString, BaseResponseModel::class.java)
                if (base.success == 0 && base.errors!!.code == 401001) {
                    forceLogout()
                }
            }
        } catch (ex: Exception) {
            // Malformed JSON or a null errors field lands here. The error is printed, and the
            // response is still returned.
            ex.printStackTrace()
        }

        // The body was consumed above, so it is rebuilt from the read string
        val newResponseBody = ResponseBody.create(response.body()?.contentType(), responseBodyString)

        return response.newBuilder()
            .body(newResponseBody)
            .build()
    }
}
