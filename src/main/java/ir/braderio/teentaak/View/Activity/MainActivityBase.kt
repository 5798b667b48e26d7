/*
 * Hosts the app's main screen: a FragNavController stacks fragments in main_container, and the
 * toolbar icons and the bottom bar are handed to shared holders and wired to push fragments onto
 * the current tab. onCreate starts push registration, the profile request, log and answer uploads
 * and consult-dialog checks, and it stores the activity in the companion appContext, which later
 * steps dereference with !!. Data is applied in a chain: the profile observer calls
 * applyLoginInfo, which may first send the push token through updateNecessity, then
 * observeUserInfo loads the settings, and applyUserInfo copies them into AppConfig and subscribes
 * to the notification topic. A back press goes to the video player, then to the fragment
 * registered through setBackHandler, then to the fragment stack, and only then to the system.
 * EventBus delivery is bound to the resumed state, and offline step counts are uploaded when the
 * activity is destroyed.
 */
package ir.braderio.teentaak.View.Activity

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import cn.jzvd.Jzvd

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.ImageLoader
import ir.braderio.teentaak.Controller.Extention.JsonHelper
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Model.AppSettings as AppSettingsModel
import ir.braderio.teentaak.Model.ResponseData
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.Model.UserActivityResponse
import ir.braderio.teentaak.Model.UserProfile2
import ir.braderio.teentaak.View.Fragment.Content.HomeSearchFragment
import ir.braderio.teentaak.View.Fragment.Content.Market.BookmarkFragment
import ir.braderio.teentaak.View.Fragment.Content.Market.SearchFragment
import ir.braderio.teentaak.View.Fragment.Content.Scores.ProgramScoreFragment as ScoreListFragment
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Pushmanager.PushManager
import ir.norsabex.lib.Pushmanager.impl.PushManagerImpl
import ir.norsabex.lib.StackFragment.FragNavController
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.StatusBarUtil

import app.main.AppConfig
import app.main.MainTabManager
import shared.app.core.R
import app.settings.MainViewHolder
import app.prefs.GeneralPrefs
import app.prefs.MatchOfflinePrefs
import app.prefs.SessionPrefs
import app.prefs.UserPrefs
import app.media.repository.GeneralRepo
import app.media.repository.UserRepo
import app.data.common.CustomResult
import app.navigation.BackHandler
import app.navigation.BackHandlerHolder
import app.navigation.support.DeepLinkHandler
import app.navigation.support.NotificationsFragment
import app.model.types.UserStatus

import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fragments reach navigation through the FragmentNavigation and BackHandlerHolder interfaces, so
 * they only need this activity as that interface type.
 */
open class MainActivityBase : AppCompatActivity(), BaseFragment.FragmentNavigation, BackHandlerHolder {

    /**
     * A fragment registers itself here to get the first chance at back presses. Passing null
     * clears the slot, and each call replaces the previous handler.
     */
    override fun setBackHandler(backHandledFragment: BackHandler?) {
        _backHandledFragment = backHandledFragment
    }

    /**
     * There is one slot only, so only the most recently registered fragment can intercept back.
     */
    private var _backHandledFragment: BackHandler? = null
    private val pushManager: PushManager = PushManagerImpl

    /**
     * Built when the activity is constructed, on the same container id that bindViews later stores
     * in MainViewHolder.containerId.
     */
    private val fragNavController: FragNavController = FragNavController(supportFragmentManager, R.id.main_container)
    /**
     * The JVM getter name is changed so that the delegated property's generated getter does not
     * clash with the getRepository() method at the end of the class.
     */
    @get:JvmName("repositoryByInject")
    private val repository: UserRepo by inject()
    private val viewModel: GeneralRepo by inject()

    companion object {
        // Holds this activity once onCreate has run and is null before that. Several methods here
        // read it with !!, so they depend on onCreate having set it first.
        private var appContext: Context? = null

        fun getAppContext(): Context? = appContext
    }

    /**
     * Every menu item is reported as consumed by returning true. Only the home/up item acts, and
     * it pops one fragment from the current stack.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                fragNavController.popFragment()
            }
        }
        return true
    }

    override fun onBackPressed() {
        // When the video player reports that it used the press, nothing else runs for that press.
        if (Jzvd.backPress()) {
            return
        }
        handleBackPress()
    }

    // ================================================================
    // Back Stack Handling
    // ================================================================

    /**
     * Handles back button: delegates to fragment first, then pops the back stack.
     */
    private fun handleBackPress() {
        // The === true comparison makes a null handler and a false result take the same path. The
        // empty branch means the fragment has already dealt with the press.
        if (_backHandledFragment?.handleBack() === true) {

        } else {
            Log.d("Back Test", "onBackPressed From MainActivity")

            // popFragment returns false when the current stack has nothing left to pop. Only then
            // does the default behaviour run, which normally finishes the activity.
            if (!fragNavController.popFragment()) {
                super.onBackPressed()
            }
        }
    }

    // ================================================================
    // Counselor Dialogs
    // ================================================================

    /**
     * Shows the dialog when a consultation is cancelled by the counselor.
     */
    private fun showCounselorCancelDialog(context: Context, counselor_name: String, image_url: String, text: String) {
        // The layout is inflated without a parent and then given to the dialog as its custom view.
        // Its children are looked up and filled after show().
        val dialogView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.dialog_consult_cancel, null)
        // The positive button has empty text. autoDismiss(false) means the dialog closes only
        // through the explicit dismiss() calls in the two handlers.
        BottomDialog.Builder(context)
                .setContent(context.getString(R.string.consult_cancel_request))
                .setCustomView(dialogView).setNegativeText(context.getString(R.string.ok))
                .setPositiveText("").setNegativeTextColor(ContextCompat.getColor(context, ir.norsabex.lib.R.color.colorBlack))
                .setPositiveTextColor(ContextCompat.getColor(context, ir.norsabex.lib.R.color.colorBlack))
                .autoDismiss(false).setCancelable(true)
                .onPositive {
                    it.dismiss()
                }.onNegative {
                    it.dismiss()
                }
                .show()
        val imgProf = dialogView.findViewById<AppCompatImageView>(R.id.imv_counselor)
        val prog = dialogView.findViewById<ProgressView>(R.id.pv_loading_pic_counselor)
        ImageLoader.loadImage(imgProf, context, image_url, prog)

        val tv = dialogView.findViewById<MTextViewBold>(R.id.tv_counselor_name)
        // Concatenating with "" turns the value into a plain string before it is set on the view.
        tv.text = "" + counselor_name

        val tv_desc = dialogView.findViewById<JustifiedTextView>(R.id.tv_consult_cancel)
        tv_desc.text = "" + text
    }

    /**
     * Shows the counselor call dialog; the call button requests the call for the reservation.
     */
    private fun showCounselorCallDialog(context: Context, counselor_name: String, image_url: String, reserve_id: String) {
        // Same builder setup as the cancel dialog, but the custom layout holds a call button
        // instead of a description.
        val dialogView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.dialog_consult_call, null)
        BottomDialog.Builder(context)
                .setContent(context.getString(R.string.consult_cancel_request))
                .setCustomView(dialogView).setNegativeText(context.getString(R.string.ok))
                .setPositiveText("").setNegativeTextColor(ContextCompat.getColor(context, ir.norsabex.lib.R.color.colorBlack))
                .setPositiveTextColor(ContextCompat.getColor(context, ir.norsabex.lib.R.color.colorBlack))
                .autoDismiss(false).setCancelable(true)
                .onPositive {

                    it.dismiss()


                }.onNegative {
                    it.dismiss()


                }
                .show()
        val imgProf = dialogView.findViewById<AppCompatImageView>(R.id.imv_counselor_call)
        val prog = dialogView.findViewById<ProgressView>(R.id.pv_loading_pic_call)

        ImageLoader.loadImage(imgProf, context, image_url, prog)

        val tv = dialogView.findViewById<MTextViewBold>(R.id.tv_counselor_name_call)
        // A trailing space is appended to the counselor name.
        tv.text = "$counselor_name "

        // Each tap on tv_call sends a new call request for the same reservation. The dialog stays
        // open while the request runs.
        dialogView.findViewById<MTextViewBold>(R.id.tv_call).setOnClickListener(View.OnClickListener {
            fetchCall(reserve_id)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout direction is forced to left-to-right before super.onCreate, so it applies
        // whatever the device locale is.
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        // Must come before initStorage, sendPendingAnswers and the onNavTabChanged call, which all
        // dereference appContext with !!.
        appContext = this
        // Push registration, the profile observer and the log upload all start asynchronous work.
        // Their results arrive after onCreate returns.
        registerPush()
        observeConsultRequests()
        sendUserLog2()
        // A consult push opens this screen with its extras: kept as the splash keeps them.
        intent.getStringExtra("type")?.let { type ->
            DataLoader.getInstance().type = type
            // reserve_id is stored only when it is present. The consultant name and avatar are
            // always written, with an empty string when they are missing.
            intent.getStringExtra("reserve_id")?.let { DataLoader.getInstance().setReserveId(it) }
            DataLoader.getInstance().setConsultantName(intent.getStringExtra("consultant_name") ?: "")
            DataLoader.getInstance().setConsultantAvatar(intent.getStringExtra("consultant_avatar") ?: "")
        }
        // Runs after the intent extras are copied into DataLoader, so a consult push that opened
        // this screen is reflected in the dialog it shows.
        checkConsultStatus()
        sendPendingAnswers()
        initStorage()
        bindViews()

        setupToolbar()



        // A configured BottomTabManager takes priority. Otherwise the default MainTabManager
        // installs the tabs on the same controller and restores it from savedInstanceState.
        if (AppConfig.hasBottomTabManager()) {
            AppConfig.BottomTabManager.setup(this, fragNavController, savedInstanceState)
        } else {
            MainTabManager().setup(this, fragNavController, savedInstanceState)
        }


        setStatusBarColor()
        // The back icon starts hidden.
        Utils.show(false, MainViewHolder.iconBack!!)
        setClickListeners()
        onNavTabChanged(GeneralPrefs.getSteps(appContext!!), 0)
        ensureUserSetup()




        val intent = intent
        val action = intent.action
        // A VIEW intent is treated as a deep link. The session is marked logged in before
        // DeepLinkHandler is built with this activity as both arguments.
        if (Intent.ACTION_VIEW == action) {
            AppConfig.isLoggedIn = true
            DeepLinkHandler(this, this);
        }
    }

    // ================================================================
    // User Data & App Config
    // ================================================================

    /**
     * Verifies consult status and shows counselor dialogs if needed.
     */
    private fun checkConsultStatus() {
        // An empty status shows no dialog. "cancel" shows the cancel dialog with a fixed message,
        // and any other non-empty value shows the call dialog for the stored reserve id.
        val status = DataLoader.getInstance().getConsultStatus()
        if (status.isNotEmpty()) {
            if (status == "cancel")
                showCounselorCancelDialog(this, DataLoader.getInstance().getCounselorName(), DataLoader.getInstance().getCounselorImage(), "نوبت مشاوره شما توسط مشاور کنسل شد\u000bهزینه ی مشاوره برگشت داده میشود")
            else
                showCounselorCallDialog(this, DataLoader.getInstance().getCounselorName(), DataLoader.getInstance().getCounselorImage(), DataLoader.getInstance().getReserveId())


        }
    }

    /**
     * Ensures user setup ID has been fetched; fetches it if needed.
     */
    private fun ensureUserSetup() {
        // A setup id is requested only while none is stored. The firebase id saved by
        // registerPush's getId callback is sent as the device id, and the returned value is
        // stored.
        if (SessionPrefs.getSetupId(this).isEmpty()) {
            val deviceID = UserPrefs.getFirebaseId()
            DataLoader.getInstance().fetchSetupId(deviceID).also {
                SessionPrefs.setSetupId(it, this)
            }
        }
    }

    /**
     * Applies the app settings to the app config and subscribes to their topic.
     */
    private fun applyUserInfo(userInfo: AppSettingsModel) {
        // Each settings field is copied into AppConfig in turn with !!. A null field throws at its
        // own line, leaving the earlier assignments in place and skipping the grade items and the
        // topic subscription.
        AppConfig.sortOrder = userInfo.classLevel!!
        AppConfig.apiVersion = userInfo.video!!
        AppConfig.customerId = userInfo.audio!!
        AppConfig.user = userInfo.apiKey!!
        AppConfig.label = userInfo.channelId!!
        AppConfig.chatUrl = userInfo.onlineMatchServerLink!!
        DataLoader.getInstance().gradeItems = userInfo.settingClasses!!






        // An empty topic skips both the subscription and the creation of the notification channels
        // in subscribeTopic.
        if (userInfo.notifTopic != "")
            subscribeTopic(userInfo.notifTopic!!)

    }

    /**
     * Refreshes the general preferences and reads the step count.
     */
    private fun initStorage() {
        // Reloads the general preferences before anything below reads steps from them.
        GeneralPrefs.refresh(appContext!!)

        GeneralPrefs.getSteps(appContext!!)
    }

    /**
     * Sends pending offline answers when session is active and queue is non-empty.
     */
    private fun sendPendingAnswers() {
        // Only for a logged-in user. The stored answers are read with "[]" as the default, so
        // nothing stored parses to an empty array and no upload is sent.
        if (AgeFormatter.isLoggedIn()) {
            try {
                // Example: a stored value of two answer objects parses to size 2, which calls
                // sendAnswers, and that method reads and parses the same preference again.
                // Unparseable JSON is caught below, so no upload happens.
                val answers: JsonArray = ExpensiveObject.mGson.fromJson(MatchOfflinePrefs.getMatchOfflineAnswer(appContext!!, "[]"), JsonArray::class.java)
                if (answers.size() > 0) {
                    sendAnswers()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    // ================================================================
    // View Binding & Setup
    // ================================================================

    /**
     * Passes the layout's toolbar and navigation views to their holders.
     */
    private fun bindViews() {
        // The title views go to DataLoader and the icons to MainViewHolder, not into fields of
        // this activity. Other code reads these views from those holders.
        DataLoader.getInstance().setSubtitleView(findViewById(R.id.tv_toolbar_subtitle))
        DataLoader.getInstance().setTitleView(findViewById(R.id.tv_toolbar_title))
        MainViewHolder.iconNotification = findViewById(R.id.imv_notifications)
        MainViewHolder.iconBack = findViewById(R.id.imv_back)
        MainViewHolder.setInfoIcon(findViewById(R.id.imv_info))
        MainViewHolder.setFirstActionIcon(findViewById(R.id.imv_action_first))
        MainViewHolder.iconSearch = findViewById(R.id.imv_search)
        MainViewHolder.iconFavorites = findViewById(R.id.imv_bookmark)
        MainViewHolder.bottomBar = findViewById(R.id.bottom_bar)
        MainViewHolder.setSecondActionIcon(findViewById(R.id.imv_action_second))
        MainViewHolder.setLabelView(findViewById(R.id.tv_toolbar_label))
        MainViewHolder.setHomeSearchIcon(findViewById(R.id.imv_home_search))
        MainViewHolder.setMarketIcon(findViewById(R.id.imv_market))
        MainViewHolder.setThirdActionIcon(findViewById(R.id.imv_action_third))
        // Matches the container id given to fragNavController.
        MainViewHolder.containerId = R.id.main_container
    }

    /**
     * Builds the default toolbar event item.
     */
    private fun setupToolbar() {
        val item = EventItem()
            item.id = 0
            item.title = getString(R.string.main_top_title)
            item.image = ""
            item.type = "0"

    }

    /**
     * Attaches click listeners to all toolbar icons and navigation items.
     */
    private fun setClickListeners() {
        findViewById<AppCompatImageView>(R.id.imv_market).setOnClickListener() {
            // The tap acts only when AppConfig.lastJson starts with "serviceMarketName". It then
            // opens AppConfig.lastLocation; any other value makes the tap do nothing.
            if (AppConfig.lastJson!!.startsWith("serviceMarketName")) {
                AgeFormatter.openLink(getAppContext()!!, 0, AppConfig.lastLocation, "", "", "")
            }

        }


        findViewById<AppCompatImageView>(R.id.imv_back).setOnClickListener() {
            // The toolbar back icon follows the same path as the hardware back key, including the
            // video and fragment checks.
            onBackPressed()
        }

        findViewById<AppCompatImageView>(R.id.imv_notifications).setOnClickListener() {
            // The fragment is pushed onto the current tab's stack with its toolbar title set
            // before the push.
            pushFragment(NotificationsFragment.newInstance().apply {
                setToolbarData(this@MainActivityBase.getString(R.string.notifications))
            })

        }

        findViewById<AppCompatImageView>(R.id.imv_info).setOnClickListener() {
            // The info HTML is turned into plain text through fromHtml and toString, so its markup
            // is removed before it is shown.
            AgeFormatter.showDialog(this,
                    android.text.Html.fromHtml(AppConfig.getInfoHtml()).toString(),
                    "",
                    getString(R.string.ok))
        }

        findViewById<AppCompatImageView>(R.id.imv_search).setOnClickListener {
            pushFragment(SearchFragment.newInstance())

        }


        findViewById<AppCompatImageView>(R.id.imv_bookmark).setOnClickListener {
            pushFragment(BookmarkFragment.newInstance())

        }



        findViewById<AppCompatImageView>(R.id.imv_home_search).setOnClickListener {
            val item = EventItem()
                item.title = getString(R.string.search_hint)
            pushFragment(HomeSearchFragment.create().apply {
                setToolbarData(this@MainActivityBase.getString(R.string.search_hint))
            })

        }


        findViewById<RelativeLayout>(R.id.rl_score).setOnClickListener {
            val item = EventItem()
                item.title = getString(R.string.program_score)
            // The score list is opened with an empty string argument and the program score title.
            pushFragment(ScoreListFragment.newInstance("").apply {
                setToolbarData(this@MainActivityBase.getString(R.string.program_score))
            })

        }


    }

    // ================================================================
    // UI Helpers
    // ================================================================

    /**
     * Sets the status bar color and icon mode for light mode.
     */
    private fun setStatusBarColor() {
        val color = resources.getColor(R.color.status_bar)
        StatusBarUtil.setColor(this, color, 0)
        StatusBarUtil.setLightMode(this)
    }

    override fun onPause() {
        super.onPause()
        // Unregistering here and registering in onResume keeps the subscription tied to the
        // resumed state. It also avoids registering twice, which EventBus rejects with an
        // exception.
        EventBus.getDefault().unregister(this)

        try {
            // Videos are released whenever the activity pauses, and a failure while releasing is
            // only printed.
            Jzvd.releaseAllVideos()


        } catch (ex: Exception) {
            ex.printStackTrace()


        }

    }

    override fun onResume() {
        super.onResume()
        Utils.show(true, findViewById(R.id.toolbar_main))
        EventBus.getDefault().register(this)

    }

    /**
     * Delivered on the main thread. A message containing "errorHandler" recreates the activity,
     * which runs onCreate and its startup requests again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(data: ResponseData) {

        if (data.message?.contains("errorHandler") == true)
            recreate()
    }


    override fun onDestroy() {
        super.onDestroy()

        // Only a logged-in user with a non-zero offline step count uploads it. saveSteps reports
        // through MApp.app instead of this activity, which is already destroyed when its callbacks
        // arrive.
        if (AgeFormatter.isLoggedIn()) {
            if (GeneralPrefs.getOfflineSteps(this) != 0) {
                saveSteps(GeneralPrefs.getOfflineSteps(this).toString())

            }
        }
        try {
            Jzvd.releaseAllVideos()


        } catch (ex: Exception) {
            ex.printStackTrace()


        }
    }

    private fun onNavTabChanged(pos: Int, oldTab: Int) {


    }

    /**
     * Status 1 shows the waiting message, and any other status shows the server's message. An
     * unsuccessful HTTP response or a null body shows nothing, and a network failure shows the
     * generic server error.
     */
    fun fetchCall(reserve_id: String) {
        val callImpl = ApiClient.getApiService()
        val call = callImpl.getCall(reserve_id)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                try {

                    if (response.isSuccessful && response.body() != null) {
                        val baseResponseModel = JsonHelper.parseResult(response.body()!!)
                        if (baseResponseModel.status == 1) {
                            Utils.showMessage(this@MainActivityBase, getString(R.string.consult_call_waiting_msg), "", getString(R.string.ok))
                        } else {
                            Utils.showMessage(this@MainActivityBase, JsonHelper.parseMessage(response.body()!!).message.toString(), "", getString(R.string.ok))

                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {

                Utils.showMessage(this@MainActivityBase, this@MainActivityBase.getString(R.string.server_error), "", getString(R.string.ok))
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        try {
            // The controller's stacks are saved after the activity's own state. Any exception is
            // only printed, so saving state cannot crash the activity.
            fragNavController.onSaveInstanceState(outState);

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }


    fun popFragments(popDepth: Int) {
        // Pops popDepth fragments from the current stack in a single call.
        fragNavController.popFragments(popDepth)
    }

    override fun pushFragment(fragment: Fragment) {
        fragNavController.pushFragment(fragment)
    }

    /**
     * Switches the visible stack to the given tab index.
     */
    override fun navigateToTab(index: Int) = fragNavController.switchTab(index)

    // ================================================================
    // Sync Operations: Step Counter, Answers, Usage Logs
    // ================================================================

    /**
     * Sends step count to server and resets the local counter.
     */
    private fun saveSteps(steps: String) {
        // The step count is sent as a form-typed request body holding its text.
        val counters = RequestBody.create(MultipartBody.FORM, steps)

        val apiInterface = ApiClient.getApiService()
        apiInterface.saveStep(counters).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {


                // An unsuccessful response or a null body changes nothing, so the offline count
                // survives for the next upload.
                if (response.isSuccessful && response.body() != null) {
                    try {

                        val baseResponseModel = JsonHelper.parseResult(response.body()!!)

                        if (baseResponseModel.status == 1) {

                            // The server's running total replaces the saved steps, and the local
                            // counter restarts at 0. Example: 120 local steps sent, response data
                            // "steps" = 500, so steps becomes 500 and offlineSteps 0. On a non-1
                            // status the local count is kept for a later upload.
                            GeneralPrefs.setSteps(JsonHelper.getData(response.body()!!).get("steps").asInt, MApp.app)
                            GeneralPrefs.setOfflineSteps(0, MApp.app)
                        } else
                            Utils.showMessage(MApp.app!!, "${JsonHelper.parseMessage(response.body()!!).message}", "", MApp.app!!.getString(R.string.ok));


                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {

                Utils.showMessage(MApp.app!!, MApp.app!!.getString(R.string.server_error), "", MApp.app!!.getString(R.string.ok))


            }
        })


    }

    /**
     * Sends the stored answers to the server and clears the local queue on success.
     */
    private fun sendAnswers() {

        // The offline event id is dereferenced with !!. The answers are read without the "[]"
        // default that sendPendingAnswers uses.
        val event_id = MatchOfflinePrefs.getMatchOfflineId(appContext!!)
        val user_answer: JsonArray = ExpensiveObject.mGson.fromJson(MatchOfflinePrefs.getMatchOfflineAnswer(appContext!!), JsonArray::class.java)
        val apiInterface = ApiClient.getApiService()
        apiInterface.sendAnswer(event_id!!, user_answer).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {


                try {

                    if (response.isSuccessful && response.body() != null) {
                        val baseResponseModel = JsonHelper.parseResult(response.body()!!)

                        // Only status 1 resets the queue to "[]". Any other result, an exception
                        // or a network failure leaves the answers stored, and the next onCreate
                        // tries again.
                        if (baseResponseModel.status == 1)
                            MatchOfflinePrefs.setMatchOfflineAnswer("[]", Companion.getAppContext()!!)
                    }
                } catch (ex: Exception) {
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {}
        })
    }

    fun subscribeTopic(topic: String) {
        // The subscription result is only logged in both cases and does not affect what follows.
        pushManager.subscribeToTopic(topic, {
            Log.d("PushManager", "onSuccess - successfully subscribed $topic")
        }, {
            Log.d("PushManager", "onFailure - error while subscribed: ${it?.message}")
        })
        val channelId = "default_channel"
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

// NotificationChannel Creation
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            notificationManager.createNotificationChannel(NotificationChannel(channelId, "Default Channel", NotificationManager.IMPORTANCE_DEFAULT))


            notificationManager.createNotificationChannel(NotificationChannel(
                    "channel_global_notifications", "Global Channel", NotificationManager.IMPORTANCE_DEFAULT))
            notificationManager.createNotificationChannel(NotificationChannel(
                    "channel_reminder_notifications", "Reminder Channel", NotificationManager.IMPORTANCE_DEFAULT))


        }

    }


    private fun registerPush() {
        // A token that differs from the stored one is saved and marked as unregistered.
        // applyLoginInfo then sends it through updateNecessity before it loads the settings.
        pushManager.register(this, { token: String ->
            val prefs = UserPrefs
            if (prefs.getTokenFirebase(this) != token) {
                prefs.setTokenFirebase(token, this)
                prefs.setTokenFirebaseRegistered(false, this)
            }
            Log.d("PushManager", "onTokenReceived - token received")
        }, {
            Log.d("PushManager", "onFailure - error during registration: ${it?.message}")
        })

        // The subscriber id is stored as the firebase id, which ensureUserSetup sends as the
        // device id. Failures are ignored.
        pushManager.getId(this, { subscriberId: String ->
            UserPrefs.setFirebaseId(subscriberId)
        }, {
        })
    }

    override fun popFragment() {
        fragNavController.popFragment()
    }

    private fun sendUserLog2() {

        try {
            // The stored user log is serialized to a JSON array. If userActivity does not
            // serialize to an array, asJsonArray throws and the catch below ends the method.
            val user_log_item_list: UserActivityResponse = AgeFormatter.getUserLog(this)
            val finalItems = ExpensiveObject.mGson.toJsonTree(user_log_item_list.userActivity)


            // An empty log sends nothing. Only a status-1 response clears the local log, so a
            // failure keeps it for the next onCreate.
            if (finalItems.asJsonArray.size() > 0)
                ApiClient.getApiService().sendUserLog(finalItems.asJsonArray).enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

                        if (response.isSuccessful && response.body() != null) {
                            val baseResponseModel = JsonHelper.parseResult(response.body()!!)
                            if (baseResponseModel.status == 1) {


                                AgeFormatter.clearUserLog(this@MainActivityBase)
                            }


                        }
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {

                    }
                })

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The cache is created on first use. Because HashMap returns null both for a missing key and
     * for a stored null, a view that was not found is looked up again on every call.
     */
    fun findCachedView(viewId: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![viewId]
        if (view == null) {
            view = findViewById(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    private var viewCache: HashMap<Int, View?>? = null

    // ================================================================
    // Observers: User Profile & App Settings
    // ================================================================

    private fun applyLoginInfo(base: MainActivityBase, result: UserProfile2) {
        // The active flag is true only when isActive equals the enum constant's name. For example,
        // "active" gives true and anything else gives false.
        SessionPrefs.setCheckSimple(result.isActive == UserStatus.active.name, base)
        UserPrefs.setUserId(result.id, appContext!!)
        // userCode is dereferenced with !!, so a profile without a code throws here before any
        // later field is saved.
        AppConfig.setCustomerCode(result.userCode!!)
        UserPrefs.setName(result.name ?: "", base)
        UserPrefs.setAvatar(result.pic ?: "", base)
        UserPrefs.setGrade(result.grade?.toString() ?: "", base)
        // A null grade or age is saved as an empty string instead of the text "null".
        UserPrefs.setAge(result.age?.toString()
                ?: "", base)
        var token = UserPrefs.getTokenFirebase(base);
        Log.d("TokenLog", "firebaseToken loaded")

        // With a registered token the settings are loaded at once. Otherwise the token is sent
        // first, and the settings load only after the server answers.
        if (UserPrefs.isTokenFirebaseRegistered(base))
            observeUserInfo()
        else {

            val callImpl = ApiClient.getApiService()
            val call = callImpl.updateNecessity(token, "0", "android", DataLoader.getInstance().getAppVersion())
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {


                    val body = response.body()
                    if (body != null)
                        // Example: a body with "success" 1 marks the token registered, so the next
                        // launch skips this request. A null body leaves the flag unchanged, and
                        // the settings are observed either way. A network failure means the
                        // settings are never requested in this run.
                        UserPrefs.setTokenFirebaseRegistered(body.get("success").asInt == 1, base)
                    base.observeUserInfo()
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    t.printStackTrace()
                }
            })
        }

    }



    /**
     * Observes the app settings and applies them on success.
     */
    private fun observeUserInfo() {
        // The observer is bound to this activity's lifecycle. Only a SUCCESS result with non-null
        // data reaches applyUserInfo.
        getViewModelInternal().getSetting(lifecycleScope).observe(this, Observer { result ->
            when (result.status) {
                CustomResult.Status.ERROR -> {
                    result.errorMessage?.message
                }
                CustomResult.Status.SUCCESS -> {
                    if (result.data != null)
                        applyCounselorInfo(this, result.data!!)

                }

                else -> {
                }
            }

        })
    }

    /**
     * Observes the user profile, shows load errors and applies it on success.
     */
    private fun observeConsultRequests() {
        getRepository().getProfile(lifecycleScope).observe(this, Observer { result ->
            when (result.status) {
                // Error code 1001 with a non-null message returns without showing anything. Any
                // other error that has a message shows it in a dialog. For example, code 500 with
                // a message shows that message.
                CustomResult.Status.ERROR -> {


                    val res = result.errorMessage
                    if (res != null)
                        when (res.code) {
                            1001 -> {
                                if (res.message != null) {

                                    return@Observer

                                }
                            }


                        }
                    result.errorMessage?.message?.let { Utils.showMessage(this, it, "", getString(R.string.ok)) }

                }
                CustomResult.Status.SUCCESS -> {
                    // Only a successful, non-null profile starts the chain that stores user data
                    // and then loads the settings.
                    if (result.data != null)
                        applyLoginInfo(this, result.data!!)

                }

                else -> {
                }
            }

        })
    }

    private fun applyCounselorInfo(base: MainActivityBase, result: AppSettingsModel) {
        // Forwards straight to applyUserInfo on the given activity.
        base.applyUserInfo(result)

    }

    private fun getViewModelInternal(): GeneralRepo {
        return viewModel
    }

    private fun getRepository(): UserRepo {
        return repository
    }
}
