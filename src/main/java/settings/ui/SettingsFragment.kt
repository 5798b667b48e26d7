/*
 * Shows the signed-in profile and its linked child accounts in a list, fills a header with the
 * selected account's picture, name, points and balance, and sends taps on its rows to pushed
 * screens, invites, sharing or logout. onInitView builds the list and wires the listeners.
 * onResume fetches the profile only while the account list is empty, then registers for EventBus
 * events, and onPause unregisters them. A ResponseData event naming a different user opens a
 * switch dialog; confirming it stores that account's tokens and calls reloadUser, which rebinds
 * the header, saves the user id and recreates the activity. Tapping the version label toggles a
 * developer mode that shows a base-URL field.
 */
package settings.ui

import android.content.Context
import android.os.Bundle
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import ir.braderio.teentaak.Controller.Adapter.Account.AccountsAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.clearAppCache
import ir.braderio.teentaak.Controller.Extention.inviteFriends
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Controller.Extention.restartApp
import ir.braderio.teentaak.Controller.Extention.shareApp
import ir.braderio.teentaak.Controller.Extention.visibleOrGone
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.Model.ResponseData
import ir.braderio.teentaak.Model.UserProfile2
import ir.braderio.teentaak.View.Fragment.Content.QRCode.QrCodeFragment
import ir.braderio.teentaak.View.Fragment.Content.Scores.ScoreFragment
import ir.braderio.teentaak.View.Fragment.Content.CategoryFragment
import ir.braderio.teentaak.View.Fragment.Content.WalletChargeFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.MyBookmarkServicesFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.MyServicesFragment
import ir.braderio.teentaak.View.Fragment.Drawer.ContactAboutFragment
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.View.Fragment.Drawer.EditProfileFragment
import ir.braderio.teentaak.View.Fragment.Drawer.InsertCommentFragment
import ir.braderio.teentaak.View.Fragment.Oauth.NewAccount.NewAccountRegisterFragment
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_setting.*

import lib.app.auth.data.local.AccountStorage
import app.main.AppConfig
import lib.app.core.R
import app.settings.EventKeys
import app.settings.MainViewHolder
import app.data.common.CustomResult
import app.prefs.GeneralPrefs
import app.prefs.SessionPrefs
import app.prefs.UserPrefs
import app.media.repository.UserRepo

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

import kotlin.system.exitProcess

class SettingsFragment : BaseFragment() {

    /**
     * Starts as an empty profile and is replaced on each successful profile load. onEvent compares
     * its id with an incoming user's id to decide whether to offer an account switch.
     */
    private var currentUser: UserProfile2 = UserProfile2()
    /**
     * Holds the main user first, then its child accounts in the order of user.child. Positions
     * match the adapter rows, and index 0 is the main account, which setAddAccountVisibility
     * treats specially.
     */
    private val userDetails = ArrayList<UserProfile2>()
    private val adapter: MoreAdapter = MoreAdapter()
    /**
     * Resolved through Koin the first time it is used.
     */
    private val viewModel: UserRepo by inject()

    /**
     * The row layout is registered before the adapter is attached and loaded. Because the adapter
     * and userDetails are fields, they can outlive the view, so existing entries are shown again
     * when the view is rebuilt. The version and click wiring run once for each view creation.
     */
    private fun setupAccountList() {
        rc_account.layoutManager = LinearLayoutManager(requireContext())
        adapter.removeAllData()
        adapter.register(RegisterItem(R.layout.layout_item_account, AccountsAdapter::class.java))
        adapter.startAnimPosition(1)
        adapter.attachTo(rc_account)
        adapter.loadData(userDetails)
        showVersionInfo()
        setupClickListeners()
    }


    /**
     * Stored accounts are cleared and the in-memory settings reset before the activity is finished
     * and the app restarted.
     */
    private fun logout() {
        AccountStorage.clear(requireContext())
        clearSettings()
        requireActivity().finish()
        requireActivity().application.restartApp()

    }


    /**
     * The positive button is labelled as cancel and only dismisses; the negative button, labelled
     * ok, logs out. With autoDismiss off and cancel disabled, only these two callbacks close the
     * dialog, so each one dismisses it itself.
     */
    private fun showLogoutDialog() {
        BottomDialog.Builder(requireContext())
            .setContent(getString(R.string.logout_from_account))
            .setPositiveText(getString(R.string.logout_cancel))
            .setNegativeText(getString(R.string.ok))
            .setPositiveTextColor(ContextCompat.getColor(requireContext(), R.color.green87))
            .setNegativeTextColor(ContextCompat.getColor(requireContext(), R.color.redCC3))
            .setCancelable(false)
            .autoDismiss(false)
            .onNegative(object : BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {
                    dialog.dismiss()
                    logout()

                }

            })
            .onPositive(object : BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {
                    dialog.dismiss()
                }

            })


            .show()
    }


    private fun showVersionInfo() {

        // Shows the version name and code joined by " - ", for example "2.1 - 15".
        tvVersion.text = "${DataLoader.getInstance().versionName} - ${DataLoader.getInstance().versionCode}"

        // Captured by the click listener below, so the count lasts as long as that listener; a new
        // view creation starts again at 0.
        var counterForRestoreDeveloperMode = 0
        // Acts only when the field is non-empty. It saves the new base URL, empties both tokens
        // and the login status, restarts the app, finishes the activity and ends the process with
        // exitProcess(0). Any exception is printed and the screen stays as it is.
        val setDeveloperMode: () -> Unit = {
            try {
                if (et_base_url.text.toString().isNotEmpty()){
                    GeneralPrefs.setBaseUrl(
                        et_base_url.text.toString(),requireContext()
                    )
                    UserPrefs.setToken("",requireContext())
                    SessionPrefs.setUserToken("",requireContext())
                    UserPrefs.setLoginStatus("",requireActivity())
                    requireActivity().application.restartApp()
                    requireActivity().finish()
                    exitProcess(0)

                }
            }
            catch (ex:Exception){
                ex.printStackTrace()
            }

        }
        // Shows or hides the base-URL row from the stored flag, fills the field with the current
        // AppConfig base URL and wires its button to setDeveloperMode.
        val restoreDeveloperMode: () -> Unit = {
        val isDeveloperMode = SessionPrefs.isDeveloperMode(requireContext())
        try {
            ll_base_url.visibleOrGone(isDeveloperMode)
            et_base_url.setText(AppConfig.settings.baseUrl)
            btn_base_url.setOnClickListener {
                setDeveloperMode()
            }
        }
        catch (ex:Exception){
            ex.printStackTrace()
        }

        }

        // The toast reports the new state, which is the opposite of the stored flag. The app cache
        // is cleared before the inverted flag is saved.
        val enableOrDisableDeveloperMode: () -> Unit = {
            val isDeveloperMode = SessionPrefs.isDeveloperMode(requireContext())

            if (isDeveloperMode){
                Toast.makeText(requireContext(), "Developer : App developed mode disabled.", Toast.LENGTH_LONG).show()
            }else{
                Toast.makeText(requireContext(), "Developer : App developed mode enabled.", Toast.LENGTH_LONG).show()
            }
            requireContext().clearAppCache()
            SessionPrefs.setDeveloperMode(!isDeveloperMode,requireContext())
        }
        // Runs once so that the base-URL row matches the stored flag as soon as the view opens.
        restoreDeveloperMode()
        // tapping the version eight times toggles developer mode
        tvVersion.setOnClickListener {
            counterForRestoreDeveloperMode += 1
            // On the eighth tap the mode flips, the counter returns to 0 so that another eight
            // taps are needed, and restoreDeveloperMode runs again to show or hide the row at
            // once.
            if (counterForRestoreDeveloperMode>= 8){
                enableOrDisableDeveloperMode()
                counterForRestoreDeveloperMode = 0
                restoreDeveloperMode()
            }
        }
    }
    /**
     * The About and Call screens share ContactAboutFragment and differ only in the title string,
     * which is passed both as the argument and as the toolbar title.
     */
    private fun openAbout() {
        val item = EventItem()
        item.title = getString(R.string.about_me)
        val fragment = ContactAboutFragment.newInstance(getString(R.string.about_me))
        fragment.setToolbarData(getString(R.string.about_me))
        fragmentNavigation.pushFragment(fragment)
    }
    private fun openCallMe() {
        val item = EventItem()
        item.title = getString(R.string.call_me)
        val fragment = ContactAboutFragment.newInstance(getString(R.string.call_me))
        fragment.setToolbarData(getString(R.string.call_me))
        fragmentNavigation.pushFragment(fragment)
    }
    private fun openEditProfile() {
        // Home's profile icon calls this after this tab's screen is removed: no fragment context.
        val item = EventItem()
        item.title = MApp.app.getString(R.string.edit_profile)
        // Passes currentUser, which is still an empty profile until a profile load has succeeded.
        val fragment = EditProfileFragment.newInstance(currentUser)
        fragment.setToolbarData(MApp.app.getString(R.string.edit_profile))
        fragmentNavigation.pushFragment(fragment)
    }
    private fun openServiceFavorites() {
        val item = EventItem()
        item.title = getString(R.string.service_setting_my_fav)
        // The same title string is used for the fragment argument and for the toolbar.
        val fragment = MyBookmarkServicesFragment.newInstance(item.title)
        fragment.setToolbarData(item.title)
        fragmentNavigation.pushFragment(fragment)
    }
    private fun openQrCode() {
        fragmentNavigation.pushFragment(QrCodeFragment.newInstance(0))
    }

    private fun openScores() {
        fragmentNavigation.pushFragment(ScoreFragment.newInstance())
    }
    /**
     * Builds an EventItem with a title, the fixed tile id "1000", a description and button text,
     * and hands it to the comment screen.
     */
    private fun openSendComment() {
        val item = EventItem()
        item.title = getString(R.string.send_comment)
        item.tileId = "1000"
        item.description = getString(R.string.description_commite_send)
        item.button = getString(R.string.send_comment)
        val fragment = InsertCommentFragment.newInstance(item)
        fragment.setToolbarData(getString(R.string.send_comment))
        fragmentNavigation.pushFragment(fragment)


    }
    private fun openMyServices() {
        val item = EventItem()
        item.title = getString(R.string.service_setting_my_service)
        val fragment = MyServicesFragment.newInstance(item.title)
        fragment.setToolbarData(item.title)
        fragmentNavigation.pushFragment(fragment)


    }
    private fun openBalanceIncrease() {
        // Passes the balance text currently shown in the header. After observeUserDetails this has
        // two lines, for example a balance of 5000 gives "5000", a newline, then the
        // current-credit label.
        val fragment = WalletChargeFragment.newInstance(tv_setting_total_user_balance.text.toString())
        fragment.setToolbarData("افزایش اعتبار")
        fragmentNavigation.pushFragment(fragment)
    }

    /**
     * clearPreferences runs first; after it, currentToken is set back to defaultToken.
     */
    private fun clearSettings() {
        clearPreferences()
        AppConfig.settings.currentToken = AppConfig.settings.defaultToken
    }
    /**
     * The add-account row is shown only for index 0, the main account, and hidden for every child
     * account.
     */
    private fun setAddAccountVisibility(index: Int) {
        if (index == 0) {
            Utils.show(true, ll_add_new_account)
        } else {
            Utils.show(false, ll_add_new_account)
        }
    }
    private fun setupClickListeners() {
        // The FAQ row is made visible and wired only when notificationsEnabled is true; otherwise
        // it keeps whatever visibility the layout gives it.
        if (AppConfig.settings.notificationsEnabled) {
            ll_setting_faq.visibleOrGone(true)
            ll_setting_faq.setOnClickListener {
                fragmentNavigation.pushFragment(CategoryFragment.newInstanceWithLink(AppConfig.ApiConfig.faqUrl()))
            }
        }
        // `!!` throws if MainViewHolder.iconProfile has not been set before this runs.
        val userPosition = MainViewHolder.iconProfile!!

        userPosition.setOnClickListener { openEditProfile() }
        ll_setting_send_comment.setOnClickListener { openSendComment() }
        ll_setting_about.setOnClickListener { openAbout() }
        ll_setting_call_me.setOnClickListener { openCallMe() }
        ll_setting_exit.setOnClickListener { showLogoutDialog() }
        ll_score.setOnClickListener { openScores() }
        ll_wallet.setOnClickListener { openBalanceIncrease() }
        ll_setting_qr_code.setOnClickListener { openQrCode() }
        ll_setting_invite.setOnClickListener {
            requireContext().inviteFriends()
        }
        ll_setting_share.setOnClickListener {
            requireContext().shareApp()
        }
        ll_setting_my_service.setOnClickListener { openMyServices() }
        ll_setting_my_fav.setOnClickListener { openServiceFavorites() }
        ll_add_new_account.setOnClickListener {
            fragmentNavigation.pushFragment(NewAccountRegisterFragment.newInstance("0").setToolbarData(getString(R.string.create_account_title)))
        }
    }
    /**
     * Appends the main user and then one entry for each child, then reloads the adapter with the
     * whole list. For example, a user with two children gives [main, child1, child2] and three
     * rows. Each call appends again, and nothing here removes earlier entries.
     */
    private fun addUserAccounts(user: UserProfile2) {
        userDetails.add(user)

        val accounts = user.child
        val size = accounts.size
        for (i in 0 until size) {
            val account = UserProfile2()
            account.id = accounts[i].id
            account.name = accounts[i].name
            account.pic = accounts[i].pic
            account.age = accounts[i].age
            // Only id, name, pic, age and the two tokens are copied into each linked-account
            // entry. Other fields keep the defaults of a new UserProfile2.
            account.token = accounts[i].userToken
            account.refreshToken = accounts[i].refreshToken


            userDetails.add(account)
        }
        adapter.loadData(userDetails)
    }
    /**
     * Sets five config fields to empty strings; currentToken is not touched here and is reset in
     * clearSettings.
     */
    private fun clearPreferences() {
        AppConfig.settings.userToken = ""
        AppConfig.settings.baseUrl = ""
        AppConfig.settings.callbackUrl = ""
        AppConfig.settings.remoteConfig = ""
        AppConfig.settings.selectedCountry = ""


    }
    /**
     * index must be a valid position in userDetails.
     */
    private fun showUserAt(index: Int) {
        val user = userDetails[index]
        bindUserInfo(user)
        setAddAccountVisibility(index)
    }
    /**
     * A null or empty picture falls back to the default account drawable. This binds the mobile
     * field, whereas reloadUser binds phone.
     */
    private fun bindUserInfo(user: UserProfile2) {
        val userPic = user.pic
        if (userPic == null || userPic.isEmpty()) {
            imv_setting_user_pic.setImageResource(R.drawable.ic_account_default)
        } else {
            val userImage = user.pic!!
            imv_setting_user_pic.loadImage(requireContext(), userImage)
        }
        tv_setting_user_name.text = user.name
        tv_setting_user_phone.text = user.mobile
    }

    override fun getLayoutId2(): Int {
        return R.layout.fragment_setting
    }

    /**
     * The header background is set before the account list is built.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        bg_setting_top.setBackgroundResource(R.color.red)
        adapter.removeAllData()
        setupAccountList()
    }


    /**
     * The DataLoader cache is cleared here and also in onDestroyView, so it is emptied both when
     * the view is torn down and when the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        DataLoader.getInstance().cache.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        DataLoader.getInstance().cache.clear()
    }
    /**
     * Delivered on the main thread. The event's message is matched against three keys, and any
     * other message is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ResponseData) {

        val eventName = event.message
        if (eventName.equals(EventKeys.userProfile)) {
            // Throws if a userProfile event arrives without a profile.
            val user = event.userProfile!!
            // The switch dialog appears only when the ids differ; an event for the current user
            // does nothing. Here the negative button is "yes" and the positive button is "no".
            if (currentUser.id != user.id) {
                BottomDialog.Builder(requireContext())
                    .setContent(getString(R.string.switch_account))
                    .setNegativeText(getString(R.string.yes))
                    .setPositiveText(getString(R.string.no))
                    .setNegativeTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                    .autoDismiss(false)
                    .setCancelable(false)
                    .onNegative(object : BottomDialog.ButtonCallback {
                        override fun onClick(dialog: BottomDialog) {
                            // Both tokens are required, and a null token throws. The access token
                            // is saved as the user token and the refresh token through setToken
                            // before reloadUser starts. clearSettings then resets currentToken,
                            // which the SUCCESS branch of reloadUser sets to the loaded user's
                            // token.
                            val accessToken = user.token!!
                            SessionPrefs.setUserToken(accessToken, context!!)
                            val refreshToken = user.refreshToken!!
                            SessionPrefs.setToken(refreshToken, context!!)
                            reloadUser(requireContext())
                            clearSettings()
                            dialog.dismiss()
                        }

                    })
                    .onPositive(object : BottomDialog.ButtonCallback {
                        override fun onClick(dialog: BottomDialog) {
                            dialog.dismiss()
                        }

                    })
                    .show()

            }
        } else if (eventName.equals(EventKeys.showLoading)) {
            // Shows the loading indicator.
            Utils.show(true, pv_setting_loading)

        } else if (eventName.equals(EventKeys.hideLoading)) {
            Utils.show(false, pv_setting_loading)
            // Hiding the loader also recreates the activity, which rebuilds this screen.
            requireActivity().recreate()
        }
    }


    override fun onPause() {
        super.onPause()
        // Together with the registration in onResume, this limits event delivery to the time the
        // fragment is resumed.
        EventBus.getDefault().unregister(this)

    }

    override fun onResume() {
        super.onResume()
        // Fetches only while no accounts are loaded, so a resume after a successful load does not
        // fetch again.
        if (userDetails.size == 0) {
            observeUserDetails()
        }
        EventBus.getDefault().register(this)

    }

    /**
     * Fetches the profile and, on success, updates the header, stores the token and user id,
     * recreates the activity and pops this fragment. On error, the message, when present, is shown
     * in a dialog.
     */
    fun reloadUser(context: Context) {
        viewModel.getProfile(lifecycleScope, 0)
            .observe(this, Observer { result ->

                when (result.status) {
                    CustomResult.Status.SUCCESS -> {
                        result.data?.let { user ->

                            tv_setting_user_total_rank.text = user.userPoint.toString() + " "
                            // Throws if the balance is null. When it is exactly "0", the balance
                            // text that was already shown stays unchanged.
                            if (user.balance!! != "0") {
                                tv_setting_total_user_balance.text = user.balance + " ت "
                            }
                            /*- save user data
                             ----------------------*/

                            currentUser = user
                            // Falls back to img_profile, which differs from the default drawable
                            // used by bindUserInfo.
                            if (currentUser.pic.isNullOrEmpty()) {
                                imv_setting_user_pic.setImageResource(R.drawable.img_profile)
                            } else
                                imv_setting_user_pic.loadImage(requireContext(), currentUser.pic!!)
                            tv_setting_user_name.text = currentUser.name
                            tv_setting_user_phone.text = currentUser.phone
                            AppConfig.settings.apply {
                                // Throws if the loaded user has no token.
                                currentToken = currentUser.token!!
                            }
                            val currentUserId = currentUser.id
                            // Saving the id lets observeUserDetails select this account on its
                            // next load.
                            UserPrefs.setUserId(currentUserId, requireContext())
                            // The activity is recreated first, and then this fragment is popped
                            // from the navigation stack.
                            requireActivity().recreate()
                            fragmentNavigation.popFragment()
                        }
                    }
                    CustomResult.Status.ERROR -> {
                        result.errorMessage?.let { error ->
                            error.message?.let { message ->


                                Utils.showMessage(requireActivity(), message, "", getString(R.string.ok))
                            }
                        }
                    }
                    else -> {
                    }
                }
            })
    }


    /**
     * Loads the profile, fills userDetails and the score and balance text, then selects the
     * account whose id matches the stored user id.
     */
    private fun observeUserDetails() {
        viewModel.getProfile(lifecycleScope, 0)
            .observe(this, Observer { result ->

                when (result.status) {
                    CustomResult.Status.SUCCESS -> {
                        result.data?.let { user ->
                            addUserAccounts(user)
                            /*- save user data
                             ----------------------*/

                            currentUser = user
                            tv_setting_user_total_rank.text =
                                "${user.userPoint}\n${getString(R.string.dossier_score)}"
                            tv_setting_total_user_balance.text = "${user.balance}\n${getString(R.string.current_credit)}"

                            val currentUserId = UserPrefs.getUserId(requireContext())
                            val userCount = userDetails.size
                            // Every matching entry calls showUserAt, so the last match wins. If no
                            // entry matches, the header stays unbound and the add-account row
                            // keeps its layout visibility.
                            for (i in 0 until userCount) {
                                if (userDetails[i].id == currentUserId) {
                                    showUserAt(i)
                                }
                            }

                            // Leaves only this Observer lambda; the observer stays registered.
                            return@Observer


                        }
                    }
                    CustomResult.Status.ERROR -> {
                        result.errorMessage?.let { error ->
                            error.message?.let { message ->

                                try {
                                    // Any exception while showing the error dialog is swallowed.
                                    Utils.showMessage(requireActivity(), message, "", getString(R.string.ok))
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }
                    else -> {
                    }
                }
            })
    }



    companion object {
        /**
         * Returns a fragment with an empty argument bundle.
         */
        fun newInstance(): SettingsFragment {
            val bundle = Bundle()
            val fragment = SettingsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
