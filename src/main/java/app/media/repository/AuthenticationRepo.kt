/*
 * Sends a login key to AuthenticationApi and hands the wrapped AuthResponse result to a callback.
 * BaseRepo's callApi makes the call and handles the result.
 */
package app.media.repository

import android.content.Context
import app.data.common.BaseRepo
import app.data.common.BaseResponseModel
import ir.braderio.teentaak.Model.AuthResponse
import ir.braderio.teentaak.data.remote.AuthenticationApi

class AuthenticationRepo (mContext: Context, private val authenticationApi: AuthenticationApi) :
    BaseRepo(mContext) {

    suspend fun login (loginKey: String, callback: ApiCallback<BaseResponseModel<AuthResponse>>) =
        callApi(callback) {
            authenticationApi.login(loginKey)
        }

}
