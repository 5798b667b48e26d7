/*
 * Runs a splash screen's startup as a chain of asynchronous network calls. onCreate applies a
 * stored base URL, copies notification extras into the DataLoader singleton, reads the saved token
 * and login state, and then calls loadSettings. The settings reply can replace the base URL, start
 * a demo login that goes straight to the main screen, or pass on to checkVersion. checkVersion
 * either opens UpdateFragment or falls through to continueStartup, which launches the main screen
 * or shows LoginFragment based on the stored login state. A reply that arrives with a status other
 * than 1 opens a retry dialog instead of continuing.
 */
package ir.braderio.teentaak.View.Activity

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Core.ApiOkHttpFactory
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.AppSettings
import ir.braderio.teentaak.Model.Update as AppUpdate
import ir.braderio.teentaak.View.Fragment.Oauth.login.LoginFragment
import ir.braderio.teentaak.View.Fragment.update.UpdateFragment
import ir.braderio.teentaak.data.remote.ApiInterface
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.R
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.StatusBarUtil
import app.main.AppConfig
import app.main.ColorRes
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.prefs.GeneralPrefs
import app.prefs.SessionPrefs
import app.prefs.UserPrefs
import app.model.types.EventType
import app.util.FragmentNavigator
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SplashActivityDef : AppCompatActivity() {

    /**
     * Read from UserPrefs in onCreate. When it is non-empty, continueStartup moves it into
     * SessionPrefs and blanks it in UserPrefs, so a later onCreate reads it as empty.
     */
    private var token: String = ""
    /**
     * continueStartup compares this with EventType.loginCompeleted.name to choose between the main
     * screen and the login fragment.
     */
    private var loginState: String = ""

    /**
     * When AgeFormatter.isConnected is false, no request is made. A reply is used only when the
     * HTTP call succeeds, the body is non-null and parseCheck gives status exactly 1. The data is
     * then parsed into AppUpdate and handed to checkUpdate. A network failure, error code, other
     * status or thrown exception each ends in continueStartup, so this step never leaves startup
     * waiting.
     */
    private fun checkVersion() {
        if (AgeFormatter.isConnected()) {
            ApiProvider.ApiClient.getApiService()
                .getVersion()
                .enqueue(object : Callback<JsonObject> {
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        continueStartup()
                    }

                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                    ) {
                        try {
                            if (response.isSuccessful && response.body() != null) {
                                val check = parseCheck(response.body()!!)
                                if (check.status != null && check.status == 1) {
                                    val update = ExpensiveObject.mGson
                                        .fromJson(
                                            getData(response.body()!!),
                                            AppUpdate::class.java
                                        )
                                    checkUpdate(update)
                                } else {
                                    continueStartup()
                                }
                            } else continueStartup()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            continueStartup()
                        }
                    }
                })
        } else {
            continueStartup()
        }

    }

    /**
     * Callbacks from every step end here unless they open another screen or dialog. It first
     * promotes a pending token: it saves the token as the session user token, passes the
     * previously stored mobile number to DataLoader and clears the UserPrefs token. It then asks
     * DataLoader to load data before it navigates.
     */
    private fun continueStartup() {
        if (token.isNotEmpty()) {
            val prev = UserPrefs.getMobile(this)
            SessionPrefs.setUserToken(token, this)
            DataLoader.getInstance().setMobile(prev, this)
            UserPrefs.setToken("", this)
            DataLoader.getInstance().loadData(this@SplashActivityDef)
        }

        // Only an exact match with the loginCompeleted name launches the main screen, passing on
        // this activity's extras. An empty or different state shows LoginFragment in
        // fragment_container.
        if (EventType.loginCompeleted.name == loginState) {
            AgeFormatter.launchMain(application,intent.extras)
            finish()
        } else {
            FragmentNavigator.replaceFragment(
                this,
                LoginFragment(),
                ViewIds.fragment_container,
                FragmentNavigator.getAnimations()
            )
        }
    }

    /**
     * Builds its own Retrofit client on each call, and reads AppConfig.baseUrl at that moment. The
     * URL set by cacheStoredValue in onCreate therefore applies, and a retry from the dialog picks
     * up any later change. Gson is made lenient for this response.
     */
    private fun loadSettings() {

        val retrofit = Retrofit.Builder()
            .baseUrl(AppConfig.baseUrl)
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder().setLenient().create()
                )
            )
            .client(ApiOkHttpFactory.createApiClient(MApp.getApp()))
            .build()

        retrofit.create(ApiInterface::class.java)
            .getSetting()
            .enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    continueStartup()
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    try {
                        if (response.isSuccessful && response.body() != null) {
                            val check = parseCheck(response.body()!!)
                            if (check.status != null && check.status == 1) {
                                val setting = ExpensiveObject.mGson
                                    .fromJson(
                                        getData(response.body()!!),
                                        AppSettings::class.java
                                    )
                                // When the server leaves the flag out, it is stored as true.
                                GeneralPrefs.setShowProfileForNewUsers(
                                    setting.showProfileForNewUsers
                                        ?: true
                                )
                                // A non-empty newServerDomain replaces AppConfig.baseUrl in
                                // memory. A null or empty value leaves the current URL as it is,
                                // and this method does not write the new value to GeneralPrefs.
                                setting.newServerDomain?.let {
                                    if (it.isNotEmpty()) {
                                        AppConfig.baseUrl = it
                                    }
                                }
                                // A login value of exactly 1 triggers the demo login, using
                                // demoUser as the id; a null demoUser becomes an empty string. Any
                                // other value, null included, goes on to the version check.
                                if (setting.login != null && setting.login == 1) {
                                    requestLogin((setting.demoUser ?: "").toString())
                                } else {
                                    checkVersion()
                                }
                            } else {
                                // A successful HTTP reply with a status other than 1 shows the
                                // retry dialog here, unlike the other failures, which continue
                                // startup.
                                showServerErrorDialog()
                            }
                        } else continueStartup()

                    } catch (e: Exception) {
                        e.printStackTrace()
                        continueStartup()
                    }

                }
            })


    }

    /**
     * The parameter is sent as the id of getUserDemo. With status 1 the method stores both tokens,
     * marks the intro and the login as completed, and launches the main screen with no extras.
     * This path bypasses checkVersion and continueStartup. A status other than 1 shows the retry
     * dialog, and every other failure falls back to checkVersion.
     */
    private fun requestLogin(token: String) {
        ApiProvider.ApiClient.getApiService()
            .getUserDemo(id = token)
            .enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    checkVersion()
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    try {
                        if (response.isSuccessful && response.body() != null) {
                            val check = parseCheck(response.body()!!)
                            if (check.status != null && check.status == 1) {
                                val data = getData(response.body()!!)
                                // If the data has no "token" or "refresh_token" key, reading
                                // asString throws inside the try. The catch then falls back to
                                // checkVersion.
                                SessionPrefs.setUserToken(data["token"].asString ?: "", this@SplashActivityDef)
                                SessionPrefs.setToken(data["refresh_token"].asString ?: "", this@SplashActivityDef)
                                SessionPrefs.setIntroCompleted(true, this@SplashActivityDef)
                                // Because this writes the completed state, a later launch reads it
                                // in onCreate and continueStartup goes straight to the main
                                // screen.
                                UserPrefs.setLoginStatus(EventType.loginCompeleted.name, this@SplashActivityDef)
                                AgeFormatter.launchMain(application, null)
                                finish()
                            } else {
                                showServerErrorDialog()
                            }
                        } else checkVersion()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Runs when the login response could not be handled.
                        checkVersion()
                    }

                }
            })
    }

    /**
     * Runs in onCreate before loadSettings, so the first request already uses a saved base URL. A
     * null or empty saved value keeps the default.
     */
    private fun cacheStoredValue() {
        GeneralPrefs.getBaseUrl(this)?.let {
            if (it.isNotEmpty()) {
                AppConfig.baseUrl = it
            }
        }

    }

    private fun checkUpdate(q: AppUpdate) {
        // A missing pref counts as 0, so any positive server versionCode opens the update screen.
        // For example, stored 12 against server 13 opens UpdateFragment, while 12 against 12
        // continues. A non-numeric pref throws, which is caught in the checkVersion callback, and startup continues.
        val versionCode = AgeFormatter.getPref(MApp.getApp(), "VERSION_CODE")?.toString()?.toInt() ?: 0

        if (q.versionCode > versionCode) {
            // This path does not call continueStartup, so the token hand-over and the login
            // routing are skipped while the update screen is shown.
            FragmentNavigator.replaceFragment(
                this,
                UpdateFragment.newInstance(q),
                ViewIds.fragment_container,
                FragmentNavigator.getAnimations()
            )
        } else {
            continueStartup()
        }

    }

    /**
     * Builds the dialog on the UI thread. Because it cannot be cancelled and does not dismiss on
     * its own, the user must choose. Cancel closes the dialog and finishes the activity, while
     * retry runs the whole chain again from loadSettings.
     */
    private fun showServerErrorDialog() {
        runOnUiThread {
            BottomDialog.Builder(this)
                .setContent(getString(StringIds.server_error))
                .setPositiveText(getString(StringIds.try_again))
                .setPositiveTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setNegativeText(getString(StringIds.cancel))
                .setNegativeTextColor(ContextCompat.getColor(this, R.color.tabview_grey))
                .autoDismiss(false)
                .setCancelable(false)
                .onNegative(object : BottomDialog.ButtonCallback {
                    override fun onClick(dialog: BottomDialog) {
                        dialog.dismiss()
                        finish()
                    }
                }).onPositive(object : BottomDialog.ButtonCallback {
                    override fun onClick(dialog: BottomDialog) {
                        loadSettings()
                        dialog.dismiss()
                    }
                })
                .show()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // layoutDirection exists only from API 17 on. This forces a left-to-right layout whatever
        // the locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
        cacheStoredValue()
        // Extras carrying "type" are copied into DataLoader. Because every read uses !!,
        // consultant_name and consultant_avatar must be present or onCreate throws. reserve_id is
        // also required unless the type is "cancel", in which case it is not read.
        if (intent.extras != null && intent.hasExtra("type")) {
            if (intent.extras!!.getString("type") != "cancel") {
                DataLoader.getInstance().setReserveId(
                    intent.extras!!.getString(
                        "reserve_id"
                    )!!.toString()
                )
            }
            DataLoader.getInstance().type = intent.extras!!.getString("type")!!.toString()
            DataLoader.getInstance()
                .setConsultantName(intent.extras!!.getString("consultant_name")!!.toString())
            DataLoader.getInstance()
                .setConsultantAvatar(intent.extras!!.getString("consultant_avatar")!!.toString())
        }
        setContentView(LayoutIds.activity_splash)
        // Both values are read before loadSettings, because its callbacks reach continueStartup,
        // which reads them.
        token = UserPrefs.getToken(this)
        loginState = UserPrefs.getLoginStatus(this)
        Log.d("bootiyar", loginState)
        loadSettings()
        StatusBarUtil.setColor(this, resources.getColor(ColorRes.status_bar), 0)
        StatusBarUtil.setLightMode(this)

        // Shows a fixed label prefix followed by DataLoader's versionName. This must come after
        // setContentView so that the view exists.
        findViewById<MTextViewBold>(ViewIds.version_text).text =
            " نسخه  " + DataLoader.getInstance().versionName

    }

    /**
     * onStart and onStop only call the superclass; nothing is started or stopped here.
     */
    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
}
