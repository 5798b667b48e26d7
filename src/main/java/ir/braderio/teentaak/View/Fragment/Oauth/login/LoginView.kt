/*
 * Callbacks a login presenter calls on its fragment: progress, success with the mobile and auth
 * result, and failure.
 */
package ir.braderio.teentaak.View.Fragment.Oauth.login

import app.ui.base.GenericUiScope
import ir.braderio.teentaak.Model.AuthResponse

interface LoginView: GenericUiScope<LoginPresenter> {
    fun showProgress(show: Boolean)
    fun onLoginSuccess(mobile: String, user: AuthResponse?)
    fun onLoginFailed(message: String?)
}
