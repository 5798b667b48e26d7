/*
 * Declares the single phone-login action that the fragment's presenter must offer.
 */
package ir.braderio.teentaak.View.Fragment.Oauth.login

import app.ui.base.UiScope

interface LoginPresenter: UiScope  {
    fun loginWithPhone(phone: String)
}
