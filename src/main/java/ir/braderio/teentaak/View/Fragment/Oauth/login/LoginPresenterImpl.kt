/*
 * Drives the login screen. loginWithPhone launches AuthenticationRepo.login with the mobile
 * number, and its callback passes loading state, errors and the result to LoginView. onDestroy
 * cancels job.
 */
package ir.braderio.teentaak.View.Fragment.Oauth.login

import app.data.common.BaseRepo
import app.data.common.BaseResponseModel
import app.data.common.CustomResult.ErrorMessage
import app.media.repository.AuthenticationRepo
import app.ui.base.BasePresenter
import ir.braderio.teentaak.Model.AuthResponse
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent.inject

class LoginPresenterImpl(view: LoginView) : BasePresenter<LoginPresenter>(view), LoginPresenter {

    var view: LoginView = view
        private set

    /**
     * Resolved lazily from Koin on first use.
     */
    private val model: AuthenticationRepo by inject(AuthenticationRepo::class.java)

    override val job = Job()

    override fun onDestroy() {
        job.cancel()
    }

    override fun loginWithPhone(mobile: String) {
        launch {
            model.login(
                mobile,
                object : BaseRepo.ApiCallback<BaseResponseModel<AuthResponse>> {
                    override fun setLoading(loading: Boolean) {
                        view.showProgress(loading)
                    }

                    override fun onError(error: ErrorMessage?) {
                        view.onLoginFailed(if (error != null) error.message else null)
                    }

                    override fun onSuccess(response: BaseResponseModel<AuthResponse>) {
                        // A reply with success 0 becomes an ErrorMessage carrying errors.message
                        // and takes the failure path, so the view sees onLoginFailed. Any other
                        // value passes the mobile number and data to onLoginSuccess.
                        if (response?.success == 0) {
                            val result = ErrorMessage()
                            result.message = response.errors?.message
                            onError(result)
                        } else {
                            view.onLoginSuccess(mobile, response?.data)
                        }
                    }
                })
        }
    }
}
