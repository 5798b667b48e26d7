/*
 * Runs the one-time code step of sign-in: it limits the code field to the configured length,
 * starts a 60-second countdown, and shows resend and back links only when the countdown ends. A
 * full-length code, whether typed or submitted, calls verifyCode. On success verifyCode stores the
 * tokens and either opens registration or calls observeLogin, whose LoginResultObserver encrypts
 * and saves the profile and its child accounts and then restarts the app. The timer field is
 * replaced by each startCountdown call. loginModel is filled by verifyCode and later read by the
 * observer, so the profile path depends on a successful verify having run first.
 */
package ir.braderio.teentaak.View.Fragment.Oauth

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.gson.JsonObject
import app.util.FragmentNavigator
import app.main.AppConfig
import app.core.main.R
import app.data.common.CustomResult
import app.prefs.SessionPrefs
import app.prefs.UserPrefs
import app.media.repository.UserRepo
import app.model.types.EventType
import app.model.types.UserStatus
import app.settings.MainViewHolder
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Core.RecordSaver
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Extention.restartApp
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient as Http
import ir.braderio.teentaak.Model.AuthResponse as LoginModel
import ir.braderio.teentaak.Model.UserProfile2 as UserProfile
import ir.braderio.teentaak.View.Fragment.Oauth.login.LoginFragment
import ir.norsabex.lib.Core.DownTimer
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MButton
import ir.norsabex.lib.View.MEditText
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.getKoin
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WaitingCodeFragment : BaseFragment() {
    /**
     * Resolved from Koin on first access, which only observeLogin makes here;
     * LazyThreadSafetyMode.NONE means initialization takes no lock.
     */
    private val apiService: UserRepo by lazy<UserRepo>(LazyThreadSafetyMode.NONE) {
        getKoin().get(
            UserRepo::class,
            null,
            null
        )
    }

    /**
     * Each startCountdown call swaps in a new instance, so pause and cancel anywhere act only on
     * the most recent countdown; the instance created here is replaced in onInitView before it
     * ever starts.
     */
    var timer: DownTimer = DownTimer()
    /**
     * Stays a default object until a code-1 verify response replaces it; the observer takes the
     * refresh token and the child list from here, not from the profile response.
     */
    var loginModel: LoginModel = LoginModel()

    override fun getLayoutId2(): Int = R.layout.fragment_waiting

    override fun onInitView(savedInstanceState: Bundle?) {
        // The mobile is sent with both the login and verify requests.
        requireView().findViewById<MTextView>(R.id.tv_waiting_device_id).text =
            DataLoader.getLoader().getDeviceId(requireContext())
        // A one-element filter array replaces any filters the field already had; with a code
        // length of 5, a sixth character is dropped, so the field can reach the full length but
        // never go past it.
        val FilterArray = arrayOfNulls<InputFilter>(1)
        FilterArray[0] = InputFilter.LengthFilter(AppConfig.ApiConfig.getCodeLength())
        requireView().findViewById<MEditText>(R.id.et_waiting_code).filters = FilterArray
        // The field is cleared before the TextWatcher below is attached, so clearing cannot start
        // a verification.
        MainViewHolder.clearInput(requireView().findViewById<MEditText>(R.id.et_waiting_code))

        // Resend and back are hidden right after the countdown starts; only the countdown's
        // onFinish shows them again.
        startCountdown()
        Utils.show(false, requireView().findViewById<MTextViewBold>(R.id.tv_waiting_resend))
        Utils.show(false, requireView().findViewById<MTextViewBold>(R.id.tv_waiting_back))

        requireView().findViewById<MButton>(R.id.btn_submit_waiting).setOnClickListener { onSubmitClicked() }
        // The countdown is paused rather than restarted here; requestLogin restarts it only after
        // an HTTP-successful response with a body.
        requireView().findViewById<MTextViewBold>(R.id.tv_waiting_resend).setOnClickListener {
            timer.pause()
            requestLogin()

        }
        requireView().findViewById<MTextViewBold>(R.id.tv_waiting_back).setOnClickListener {
            // Back replaces this screen with a fresh LoginFragment, using the hosting activity
            // taken from context.
            FragmentNavigator.navigateTo(context as FragmentActivity, LoginFragment())
        }

        requireView().findViewById<MEditText>(R.id.et_waiting_code)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                }

                override fun onTextChanged(
                    charSequence: CharSequence?,
                    i: Int,
                    i1: Int,
                    i2: Int
                ) {
                }

                // Verifies automatically once the full code has been typed
                override fun afterTextChanged(editable: Editable?) {
                    // Equality is enough because the length filter stops the text from growing
                    // past the code length; deleting a digit and typing it again fires another
                    // verifyCode call.
                    if (editable!!.length == AppConfig.ApiConfig.getCodeLength()) {
                        timer.pause()
                        Utils.show(true, requireView().findViewById(R.id.pv_waiting))
                        Utils.show(false, requireView().findViewById(R.id.btn_submit_waiting))
                        // The progress view is used only for its window token; any view attached
                        // to the same window would do.
                        hideKeyboard(requireContext(), requireView().findViewById(R.id.pv_waiting))
                        verifyCode()
                    }
                }
            })


    }

    /**
     * Checks the field on manual submit: empty text and text shorter than the code length each
     * show their own message and send nothing, and only a full-length code goes on to verifyCode.
     */
    fun onSubmitClicked() {

        // Empty and short codes get separate messages. The field holds at most the code length.
        if (requireView().findViewById<MEditText>(R.id.et_waiting_code).text!!.isEmpty())
            Utils.showMessage(
                requireContext(),
                getString(R.string.check_verify_empty),
                "",
                getString(R.string.ok)
            )
        else if (requireView().findViewById<MEditText>(R.id.et_waiting_code).text!!.length < AppConfig.ApiConfig.getCodeLength())
            Utils.showMessage(
                requireContext(),
                getString(R.string.check_verify_length),
                "",
                getString(R.string.ok)
            )
        else {
            // The timer is paused and then cancelled, so resend cannot appear while verification
            // is pending; only verifyCode's error branch or a successful resend starts a new
            // countdown.
            timer.pause()
            Utils.show(true, requireView().findViewById(R.id.pv_waiting))
            Utils.show(false, requireView().findViewById(R.id.btn_submit_waiting))
            timer.cancel()

            verifyCode()
        }
    }


    /**
     * Loads the profile using the fragment's lifecycleScope and observes it with the fragment
     * itself as lifecycle owner, so delivery follows the fragment's lifecycle rather than its
     * view's; each call adds another observer.
     */
    fun observeLogin() {
        apiService.getProfile(lifecycleScope)
            .observe(this, LoginResultObserver())
    }

    /**
     * Handles the profile result: ERROR shows the server message if there is one, SUCCESS with
     * data stores everything and restarts the app, and any other status is ignored.
     */
    inner class LoginResultObserver : Observer<CustomResult<UserProfile>> {
        override fun onChanged(result: CustomResult<UserProfile>) {

            when (result.status) {

                CustomResult.Status.ERROR -> {
                    Log.e("bootiyar", "6--")
                    result.errorMessage?.message?.let {
                        Utils.showMessage(
                            requireActivity(),
                            it, "",
                            getString(R.string.ok)
                        )
                    }
                }

                CustomResult.Status.SUCCESS -> {
                    Log.e("bootiyar", "7--")
                    // A SUCCESS result whose data is null does nothing and shows no message.
                    result.data?.let { profile ->
                        SessionPrefs.setCheckSimple(
                            profile.isActive == UserStatus.active.name,
                            requireContext()
                        )
                        // The saved record is rebuilt field by field instead of saving the
                        // response object, so that text fields can be encrypted with the loader's
                        // key.
                        val list: MutableList<UserProfile> = ArrayList()
                        val userInfo = UserProfile()
                        userInfo.id = profile.id

                        // Only name is trimmed and force-unwrapped; the fields below pass through
                        // toString(), so a null value is encrypted as the text "null".
                        userInfo.name =
                            Utils.encryptData(DataLoader.getLoader().getKey(), profile.name!!.trim())

                        userInfo.family =
                            Utils.encryptData(DataLoader.getLoader().getKey(), profile.family.toString())
                        userInfo.mobile =
                            Utils.encryptData(DataLoader.getLoader().getKey(), profile.mobile.toString())
                        // status, genderId, age, gradeId, step and userPoint are copied
                        // unencrypted, while provinceId is encrypted.
                        userInfo.status = profile.status

                        userInfo.genderId = profile.genderId
                        userInfo.gender =
                            Utils.encryptData(DataLoader.getLoader().getKey(), profile.gender.toString())

                        userInfo.province =
                            Utils.encryptData(DataLoader.getLoader().getKey(), profile.province.toString())
                        userInfo.provinceId =
                            Utils.encryptData(DataLoader.getLoader().getKey(), profile.provinceId.toString())
                        userInfo.pic =
                            Utils.encryptData(DataLoader.getLoader().getKey(), profile.pic.toString())
                        userInfo.phone =
                            Utils.encryptData(DataLoader.getLoader().getKey(), profile.phone.toString())
                        userInfo.age =  profile.age
                        userInfo.grade =
                            Utils.encryptData(DataLoader.getLoader().getKey(), profile.grade.toString())
                        userInfo.gradeId = profile.gradeId
                        userInfo.birthday =
                            Utils.encryptData(DataLoader.getLoader().getKey(), profile.birthday.toString())
                        // The token comes from SessionPrefs, which verifyCode filled from
                        // loginModel.token just before observeLogin; the refresh token is read
                        // from loginModel directly, with an empty string when it is null.
                        userInfo.token =
                            Utils.encryptData(
                                DataLoader.getLoader().getKey(),
                                SessionPrefs.getUserToken(requireContext()).toString()
                            )
                        userInfo.refreshToken =
                            Utils.encryptData(DataLoader.getLoader().getKey(), loginModel.refreshToken ?: "")

                        userInfo.serviceId =
                            Utils.encryptData(DataLoader.getLoader().getKey(), profile.serviceId.toString())
                        userInfo.step = profile.step
                        userInfo.userPoint = profile.userPoint

                        list.add(userInfo)

                        // The user id is stored at once, before either save below has finished.
                        UserPrefs.setUserId(profile.id, requireContext())
                        Log.e("bootiyar", "8--")

                        // The first save runs on the io scheduler and reports on the main thread.
                        // Its completion writes the grade, gender and province ids and the login
                        // status. Any exception there, such as requireActivity failing after
                        // detach, is swallowed, and save errors go to ThrowableIgnorer. This save
                        // and the second one are both subscribed right away, so nothing orders
                        // them against each other.
                        RecordSaver.save(list as ArrayList<UserProfile>)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Action {
                                override fun run() {
                                    try {
                                        UserPrefs.setGradeId(
                                            profile.gradeId.toString(),
                                            requireActivity()
                                        )
                                        UserPrefs.setGenderId(
                                            profile.genderId.toString(),
                                            requireActivity()
                                        )
                                        UserPrefs.setProvinceId(
                                            profile.provinceId.toString(),
                                            requireActivity()
                                        )
                                        // The login status was already set in verifyCode when
                                        // observeLogin was started; this sets it again once the
                                        // user record is saved.
                                        UserPrefs.setLoginStatus(
                                            EventType.loginCompeleted.name,
                                            requireActivity()
                                        )
                                    } catch (e: Exception) {
                                    }
                                }
                            }, ThrowableIgnorer)

                        // Child accounts are stored as guest profiles next to the existing ones
                        val childs: MutableList<UserProfile> =
                            DataLoader.getLoader().getProfiles() as ArrayList<UserProfile>
                        // One guest record is added per child in loginModel, with the child's id
                        // and tokens, a fixed name and picture, and the parent's mobile as both
                        // phone and mobile. With one existing profile and two children, the second
                        // save writes three records.
                        for (i in 0 until loginModel.child.size) {
                            val childInfo = UserProfile()

                            childInfo.id = loginModel.child[i].id

                            childInfo.token =
                                Utils.encryptData(DataLoader.getLoader().getKey(), loginModel.child[i].userToken)
                            childInfo.refreshToken =
                                Utils.encryptData(DataLoader.getLoader().getKey(), loginModel.child[i].refreshToken)
                            childInfo.name =
                                Utils.encryptData(DataLoader.getLoader().getKey(), "کاربر مهمان")
                            childInfo.pic =
                                Utils.encryptData(
                                    DataLoader.getLoader().getKey(),
                                    "https://i0.wp.com/www.winhelponline.com/blog/wp-content/uploads/2017/12/user.png?resize=256%2C256&quality=100&ssl=1"
                                )

                            childInfo.phone =
                                Utils.encryptData(DataLoader.getLoader().getKey(), profile.mobile.toString())
                            childInfo.mobile =
                                Utils.encryptData(DataLoader.getLoader().getKey(), profile.mobile.toString())
                            childs.add(childInfo)
                        }
                        Log.e("bootiyar", "9--")
                        // The app restarts only when this second save completes. A save error shows
                        // a message and brings the submit button back, and no restart follows.
                        RecordSaver.save(childs as ArrayList<UserProfile>)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Action {
                                override fun run() {
                                    Log.e("bootiyar", "10--")
                                    // restartApp is given the application and no extra data, and
                                    // this activity is finished so it does not stay behind the
                                    // restarted one.
                                    restartApp(requireActivity().application, null)
                                    activity?.finish()
                                }
                            }, object : Consumer<Throwable> {
                                // The progress view was already hidden in verifyCode's onResponse,
                                // so only the submit button is shown again; failures while
                                // touching the view or activity are swallowed.
                                override fun accept(t: Throwable) {
                                    try {
                                        Utils.show(true, requireView().findViewById(R.id.btn_submit_waiting))
                                        Utils.showMessage(
                                            requireActivity(),
                                            getString(R.string.server_error),
                                            "",
                                            getString(R.string.ok)
                                        )
                                    } catch (e: Exception) {
                                    }
                                }
                            })
                    }
                }

                else -> {
                }
            }
        }
    }


    /**
     * Hides the soft keyboard for the window the given view belongs to, with no flags.
     */
    fun hideKeyboard(context: Context, view: View) {
        val inputMethodManager =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Resend: asks for a new code for this mobile. On a non-success status or an empty body it
     * returns silently, so the timer stays paused and resend stays visible.
     */
    fun requestLogin() {
        // The value sent as deviceId is the stored mobile returned by getMobile.
        var deviceId = DataLoader.getLoader().getMobile(requireContext())
        Http.getApiService().login(deviceId)
            .enqueue(object : Callback<JsonObject> {
                // Failure hides progress, shows submit and reports a server error. If the activity
                // or view is already gone, the resulting exception ends the callback quietly, and
                // the countdown stays paused.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    try {
                        Utils.show(false, requireView().findViewById(R.id.pv_waiting))
                        Utils.show(true, requireView().findViewById(R.id.btn_submit_waiting))
                        Utils.showMessage(
                            activity!!,
                            activity!!.getString(R.string.server_error),
                            "",
                            activity!!.getString(R.string.ok)
                        )
                    } catch (e: Exception) {
                        return
                    }

                }

                override fun onResponse(
                    call: Call<JsonObject>, response: Response<JsonObject>
                ) {
                    try {
                        if (response.isSuccessful.not()) {
                            return
                        } else if (response.body() == null) return

                        // The countdown restarts and resend is hidden before the result code is
                        // checked, so even a non-1 code gets a new 60-second wait.
                        startCountdown()

                        Utils.show(false, requireView().findViewById(R.id.tv_waiting_resend))
                        Utils.show(false, requireView().findViewById(R.id.pv_waiting))
                        Utils.show(true, requireView().findViewById(R.id.btn_submit_waiting))
                        // Code 1 stores the isNewRecord flag from the data object; verifyCode
                        // reads that flag later to pick registration or profile loading. Any other
                        // code shows the first error message from the body.
                        when (parseCheck(response.body()!!).code) {
                            1 -> {
                                SessionPrefs.setNewRecord(
                                    getData(response.body()!!)["isNewRecord"].asBoolean, activity!!
                                )
                                Utils.show(false, requireView().findViewById(R.id.tv_waiting_resend))
                            }
                            else -> {
                                Utils.show(true, requireView().findViewById(R.id.btn_submit_waiting))
                                Utils.showMessage(
                                    activity!!,
                                    getErrors(response.body()!!).message.toString(),
                                    "",
                                    activity!!.getString(R.string.ok)
                                )
                            }
                        }

                    } catch (e: Exception) {
                        // Any exception, including a missing isNewRecord key or a detached
                        // fragment, is only printed.
                        e.printStackTrace()
                    }

                }
            })

    }


    /**
     * Starts a new 60-second countdown with a tick every second and attaches the listener that
     * updates the remaining-time label and, at the end, shows resend and back.
     */
    fun startCountdown() {
        timer = DownTimer()
        timer.totalTime = 60000
        timer.intervalTime = 1000
        timer.start()
        timer.setTimerLiener(object : DownTimer.TimeListener {

            override fun onFinish() {
                try {
                    timer.cancel()
                    // The label is set to "0" explicitly instead of relying on the last tick.
                    requireView().findViewById<MTextViewBold>(R.id.tv_waiting_interval_time).text = "0"
                    Utils.show(true, requireView().findViewById<MTextViewBold>(R.id.tv_waiting_resend))
                    Utils.show(true, requireView().findViewById<MTextViewBold>(R.id.tv_waiting_back))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The value is divided by 1000 with integer division, so 45999 shows as 45. Exceptions
            // from a view that is already gone are printed and not rethrown.
            override fun onInterval(l: Long) {
                try {
                    requireView().findViewById<MTextViewBold>(R.id.tv_waiting_interval_time).text =
                        (l / 1000).toString()

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Sends the trimmed code and the stored mobile to verifyUser. Every outcome hides the progress
     * view; the submit button comes back on failure, on an unusable response and on a non-1 code.
     */
    fun verifyCode() {

        // The code is trimmed before it is sent alongside the mobile.
        val trim = requireView().findViewById<MEditText>(R.id.et_waiting_code).text.toString().trim()
        val deviceId = DataLoader.getLoader().getMobile(requireContext())
        Log.e("bootiyar", "serviceId=" + AppConfig.ApiConfig.getServiceId())
        Http.getApiService().verifyUser(trim, deviceId)
            .enqueue(object : Callback<JsonObject> {
                // Network failure does not restart the countdown; if the activity is gone, the !!
                // access throws and the catch returns quietly.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    try {
                        Log.e("bootiyar", "5--")
                        Utils.show(false, requireView().findViewById(R.id.pv_waiting))
                        Utils.show(true, requireView().findViewById(R.id.btn_submit_waiting))
                        Utils.showMessage(
                            activity!!,
                            activity!!.getString(R.string.server_error),
                            "",
                            activity!!.getString(R.string.ok)
                        )
                    } catch (e: Exception) {
                        return
                    }
                }

                override fun onResponse(
                    call: Call<JsonObject>, response: Response<JsonObject>
                ) {
                    try {

                        Log.e("bootiyar", "response:" + response.toString())
                        Utils.show(false, requireView().findViewById(R.id.pv_waiting))
                        // A non-success status or empty body brings back the submit button without
                        // any message.
                        if (response.isSuccessful.not() || response.body() == null) {
                            Utils.show(true, requireView().findViewById(R.id.btn_submit_waiting))
                            return
                        }
                        when (parseCheck(response.body()!!).code) {
                            1 -> {

                                Log.e("bootiyar", "2")

                                // The data object is parsed into loginModel with the shared Gson
                                // instance. The observer depends on this value for the refresh
                                // token and children.
                                loginModel = ExpensiveObject.mGson.fromJson(
                                    getData(response.body()!!),
                                    LoginModel::class.java
                                )

                                // The access token is stored with setUserToken and the refresh
                                // token with setToken. Both fall back to an empty string when the
                                // response lacks them.
                                SessionPrefs.setUserToken(
                                    loginModel.token ?: "",
                                    requireContext()
                                )
                                SessionPrefs.setToken(
                                    loginModel.refreshToken ?: "",
                                    requireContext()
                                )

                                // New users complete registration first, existing ones load their profile
                                if (SessionPrefs.isNewRecord(activity!!)) {
                                    Log.e("bootiyar", "3")
                                    // Registration replaces this fragment inside oauth_container
                                    // with the navigator's standard animations.
                                    FragmentNavigator.replaceFragment(
                                        context as FragmentActivity,
                                        RegisterFragmentDef(),
                                        R.id.oauth_container,
                                        FragmentNavigator.getAnimations()
                                    )
                                } else {
                                    Log.e("bootiyar", "4")
                                    // Intro completion and login status are written right away,
                                    // before the profile has been fetched or saved.
                                    SessionPrefs.setIntroCompleted(true, requireContext())
                                    observeLogin()
                                    UserPrefs.setLoginStatus(
                                        EventType.loginCompeleted.name,
                                        requireActivity()
                                    )
                                }
                            }
                            else -> {
                                // A rejected code starts a fresh countdown and shows submit again.
                                // The entered code stays in the field, so only a change that
                                // brings it back to full length verifies again.
                                startCountdown()
                                Utils.show(true, requireView().findViewById(R.id.btn_submit_waiting))
                                Utils.showMessage(
                                    activity!!,
                                    getErrors(response.body()!!).message.toString(),
                                    "",
                                    activity!!.getString(R.string.ok)
                                )
                            }
                        }
                    } catch (e: Exception) {
                        Log.e("bootiyar-1", e.message.toString())
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Cancelling in both teardown callbacks stops ticks once the view is gone. The listener's
     * requireView calls would otherwise throw, which its catch blocks absorb.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        timer.cancel()
    }

    /**
     * Discards errors from the first save. SecondThrowableIgnorer does the same.
     */
    object ThrowableIgnorer : Consumer<Throwable> {
        /**
         * A no-op error consumer means save failures count as handled, so RxJava does not route
         * them to its global error handler as an unhandled error.
         */
        override fun accept(t: Throwable) {}
    }
    object SecondThrowableIgnorer : Consumer<Throwable> {
        override fun accept(t: Throwable) {}
    }
}
