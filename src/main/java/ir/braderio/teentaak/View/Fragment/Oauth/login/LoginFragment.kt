/*
 * Runs the phone-number login screen. It checks the typed number, passes valid ones to a
 * LoginPresenterImpl, and reacts to the LoginView callbacks that presenter makes. onInitView must
 * run first, because it creates the presenter and wires the submit button and the optional FAQ
 * link. A successful login stores the mobile and new-record flag. It then moves to code
 * confirmation or registration, or marks the session complete and finishes the activity.
 */
package ir.braderio.teentaak.View.Fragment.Oauth.login

import android.os.Bundle
import app.main.AppConfig
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.model.types.EventType
import app.prefs.SessionPrefs
import app.prefs.UserPrefs
import app.util.FragmentNavigator
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.setVisible
import ir.braderio.teentaak.Model.AuthResponse
import ir.braderio.teentaak.View.Fragment.Content.CategoryFragment
import ir.braderio.teentaak.View.Fragment.Oauth.RegisterFragmentDef
import ir.braderio.teentaak.View.Fragment.Oauth.WaitingCodeFragment
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MButton
import ir.norsabex.lib.View.MEditText
import ir.norsabex.lib.View.MTextView
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class LoginFragment : BaseFragment(), LoginView {
    /**
     * The property setter would compile to setPresenter(LoginPresenter), the same JVM signature as
     * the explicit setPresenter below, so it is renamed to avoid the clash.
     */
    @set:JvmName("assignPresenter")
    lateinit var presenter: LoginPresenter

    /**
     * Cancelled in onDestroy, after the presenter's own onDestroy and before the base class's.
     */
    override val job = Job()

    override fun getLayoutId2(): Int = LayoutIds.fragment_login

    override fun onInitView(savedInstanceState: Bundle?) {
        setPresenter(LoginPresenterImpl(this))
        setupListeners()
    }

    fun setupListeners() {
        requireView().findViewById<MButton>(ViewIds.btn_submit_login).setOnClickListener {
            submitPhone()
        }
        // The FAQ link is shown only when the config enables it. The appended timestamp makes the
        // URL differ on every tap.
        if (AppConfig.ApiConfig.isFaqVisible()) {
            val tvFaq = requireView().findViewById<MTextView>(ViewIds.tv_login_faq)
            tvFaq.setVisible(true)
            tvFaq.setOnClickListener {
                FragmentNavigator.replaceFragment(
                    requireActivity(),
                    CategoryFragment.newInstanceWithLink(AppConfig.ApiConfig.faqUrl() + "?v=" + Date().time),
                    ViewIds.fragment_container,
                    FragmentNavigator.getAnimations()
                )
            }
        }
    }

    fun setPresenter(presenter: LoginPresenter) {
        this.presenter = presenter
    }

    private fun submitPhone() {
        val editTextPhone = requireView().findViewById<MEditText>(ViewIds.et_login_phone)

        // Numbers are sent with a leading zero
        val number = if (!editTextPhone.text.toString().startsWith("0"))
            "0" + editTextPhone.text else editTextPhone.text.toString()

        // The empty check reads the raw text, because the prefixed number is never empty: an empty
        // field becomes "0". A 10-digit entry gains a zero and reaches 11 characters. An 11-digit
        // entry without a leading zero becomes 12 and is rejected.
        when {
            editTextPhone.text.toString().isEmpty() ->
                onLoginFailed(
                    getString(StringIds.phone_is_empty)
                )
            number.trim()
                .length != 11 -> {
                onLoginFailed(
                    getString(StringIds.phone_is_invalid)
                )
            }
            else -> presenter.loginWithPhone(number)
        }
    }

    override fun onLoginSuccess(mobile:String, user: AuthResponse?) {
        // The new-record flag is saved before the token check, so it is kept even when the user
        // goes on to code confirmation.
        launch {
            DataLoader.instance.saveMobile(mobile, requireActivity())
            SessionPrefs.setNewRecord(user?.newRecord==true,requireActivity())
            // Without a token the user still has to confirm the code
            if (user?.token.isNullOrEmpty()) {
                FragmentNavigator.replaceFragment(
                    requireActivity(),
                    WaitingCodeFragment(),
                    ViewIds.fragment_container,
                    FragmentNavigator.getAnimations()
                )
            } else {
                // Missing access or refresh tokens are stored as empty strings.
                SessionPrefs.setUserToken(user?.token ?: "", requireContext())
                SessionPrefs.setToken(user?.refreshToken ?: "", requireContext())
                // With a token, a new record goes to registration. Otherwise the intro and login
                // status are marked done, the app is relaunched and this activity is finished.
                if (user?.newRecord == true) {
                    FragmentNavigator.replaceFragment(
                        requireActivity(),
                        RegisterFragmentDef(),
                        ViewIds.fragment_container,
                        FragmentNavigator.getAnimations()
                    )
                } else {
                    SessionPrefs.setIntroCompleted(true, requireContext())
                    UserPrefs.setLoginStatus(EventType.loginCompeleted.name,requireActivity())
                    AgeFormatter.relaunch(requireActivity().application, null)
                    activity?.finish()
                }
            }
        }
    }

    override fun onDestroy() {
        presenter.onDestroy()
        job.cancel()
        super.onDestroy()
    }

    /**
     * The progress view and the submit button always take opposite visibility, so the button is
     * hidden while a request is shown as running.
     */
    override fun showProgress(show: Boolean) {
        launch {
            Utils.show(
                show, requireView().findViewById(
                    ViewIds.pv_login
                )
            )
            Utils.show(
                !show, requireView().findViewById(
                    ViewIds.btn_submit_login
                )
            )
        }
    }

    override fun onLoginFailed(message: String?) {
        // A null or empty message falls back to the generic server error text. The progress is
        // hidden first, so the submit button comes back.
        val msg =
            if (message.isNullOrEmpty()) getString(StringIds.server_error) else message
        launch {
            showProgress(false)
            Utils.showMessage(
                requireActivity(),
                msg,
                "",
                getString(StringIds.ok)
            )
        }
    }

}
