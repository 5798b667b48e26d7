package ir.braderio.teentaak.Controller.Extention

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.Formatter
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.lifecycle.LifecycleOwner
import app.data.common.CustomResult
import app.main.StringIds
import app.media.repository.GeneralRepo
import ir.norsabex.lib.View.BottomDialog
import org.koin.java.KoinJavaComponent
import app.main.AppConfig
import app.model.types.EventType
import app.model.types.VitrinActivityType
import app.model.types.VitrinType
import app.prefs.SessionPrefs
import app.prefs.UserPrefs
import app.settings.MainViewHolder
import app.util.SharedPrefs
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.Model.EventLog
import ir.braderio.teentaak.Model.UserActivityResponse
import ir.braderio.teentaak.Model.catalog.ProductDetails
import ir.braderio.teentaak.View.Activity.Vitrin.BookDetailActivity
import ir.braderio.teentaak.View.Activity.Vitrin.GameDetailActivity
import ir.braderio.teentaak.View.Activity.Vitrin.MusicPlayerActivity
import ir.braderio.teentaak.View.Activity.Vitrin.PackageActivity
import ir.braderio.teentaak.View.Activity.Vitrin.VideoDetailActivity
import ir.braderio.teentaak.View.Fragment.Content.Market.ClubMarketFragment
import ir.braderio.teentaak.View.Fragment.Content.Market.GamePageFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServiceMarketFragment
import ir.braderio.teentaak.View.Fragment.Content.vitrin.CategoryProductFragment
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import java.io.File
import java.lang.reflect.Method
import java.util.Locale

/**
 * App-wide helpers that work on the application context (MApp.getApp()): network and login state,
 * starting the main screens, the local usage log, sharing and opening links, opening products,
 * and text formatting for ages, sizes and play times.
 */
object AgeFormatter {

    /** Preference key of the usage log that MainActivityBase uploads and then clears. */
    private const val USER_LOG = "userLog"

    // ----------- State -----------

    /** True when the device has a connected network. */
    fun isNetworkAvailable(): Boolean = ir.braderio.teentaak.Controller.Extention.isNetworkAvailable()

    fun isConnected(): Boolean = isNetworkAvailable()

    /**
     * True for a build configured for debugging or after developer mode was switched on in the
     * settings; network errors then show the raw exception text.
     */
    fun isDebugMode(): Boolean = AppConfig.debugMode || SessionPrefs.isDeveloperMode(MApp.getApp())

    /** True once a login or registration stored the completed login status. */
    fun isLoggedIn(): Boolean =
        UserPrefs.getLoginStatus(MApp.getApp()) == EventType.loginCompeleted.name

    /**
     * True when grade, gender and province are stored. An unset, "0" or "null" value counts as
     * missing, so tiles that need a profile stay closed until it is filled in.
     */
    fun hasProfile(): Boolean {
        val app = MApp.getApp()
        return listOf("gradeId", "genderId", "provinceId").all {
            val value = SharedPrefs.getString2(app, it, "")
            !value.isNullOrBlank() && value != "0" && value != "null"
        }
    }

    /**
     * A value of the build's generated BuildConfig, read by name. Without one (another package
     * name, or a build that makes none) VERSION_CODE comes from the installed package; any other
     * name gives null.
     */
    fun getPref(context: Context, name: String): Any? {
        getBuildConfigValue(context, name)?.let { return it }
        if (name != "VERSION_CODE") return null
        return try {
            @Suppress("DEPRECATION")
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: Exception) {
            null
        }
    }

    fun getStoredValue(context: Context, name: String): Any? = getPref(context, name)

    // ----------- Starting the app's screens -----------

    /**
     * Starts the main screen by AppConfig.mainAction in a new task that replaces the current one,
     * so back does not return to splash or login. Extras, when given, go with it.
     */
    fun launchMain(app: Application, extras: Bundle?) {
        startByAction(app, AppConfig.mainAction, extras)
    }

    fun startMainActivity(app: Application, extras: Bundle?) = launchMain(app, extras)

    fun init(app: Application, extras: Bundle?) = launchMain(app, extras)

    /**
     * Starts the app again from the splash screen (AppConfig.splashAction), which reloads the
     * settings and then opens the main screen for a logged-in user.
     */
    fun relaunch(app: Application, extras: Bundle?) {
        app.restartApp(extras)
    }

    private fun startByAction(app: Application, action: String, extras: Bundle?) {
        val intent = Intent(action)
        intent.setPackage(app.packageName)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        extras?.let { intent.putExtras(it) }
        app.startActivity(intent)
    }

    /** Opens this app's page in the installed app market. */
    fun openMarket() {
        val app = MApp.getApp()
        view(app, "market://details?id=" + app.packageName)
    }

    // ----------- Usage log -----------

    /** The clicks stored since the last upload; an empty list when there are none. */
    fun getUserLog(context: Context): UserActivityResponse {
        val json = SharedPrefs.getString2(context, USER_LOG, "")
        if (json.isNullOrEmpty()) return UserActivityResponse()
        return try {
            ExpensiveObject.mGson.fromJson(json, UserActivityResponse::class.java) ?: UserActivityResponse()
        } catch (e: Exception) {
            UserActivityResponse()
        }
    }

    fun clearUserLog(context: Context) {
        SharedPrefs.putString(context, USER_LOG, "")
    }

    /** Adds a click on the tile itemId, stamped with the current time in seconds, to the log. */
    fun reportItemClick(activity: Activity, itemId: Int) {
        val log = getUserLog(activity)
        log.userActivity.add(EventLog().also {
            it.loggableId = itemId
            it.occurredAt = System.currentTimeMillis() / 1000
        })
        SharedPrefs.putString(activity, USER_LOG, ExpensiveObject.mGson.toJson(log))
    }

    fun storeItemId(activity: Activity, itemId: Int) = reportItemClick(activity, itemId)

    // ----------- Share, links and dialogs -----------

    /**
     * Shares the non-empty parts, one a line, through the system chooser. For example
     * share(ctx, url, text) sends "url\ntext".
     */
    @JvmStatic
    fun share(context: Context, vararg parts: String?) {
        val text = parts.filter { !it.isNullOrBlank() }.joinToString("\n")
        val send = Intent(Intent.ACTION_SEND)
        send.type = "text/plain"
        send.putExtra(Intent.EXTRA_TEXT, text)
        val chooser = Intent.createChooser(send, null)
        if (context !is Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }

    fun shareLink(context: Context, link: String, text: String) = share(context, link, text)

    /**
     * Shares text with a link that the app's deep-link handler opens: link when given, else the
     * product productId of the vitrin type productType (game, book, video or music), else the
     * tile itemId (not 0).
     */
    fun share(
        context: Context, itemId: Int, link: String, productId: String, productType: String, text: String
    ) {
        val key = when (productType) {
            VitrinType.vitrin_game.value -> "Game"
            VitrinType.vitrin_book.value -> "Book"
            VitrinType.vitrin_video.value -> "Video"
            VitrinType.vitrin_music.value -> "Music"
            else -> null
        }
        val url = when {
            link.isNotEmpty() -> link
            productId.isNotEmpty() && key != null -> deepLink(key, productId)
            itemId != 0 -> deepLink("item", itemId.toString())
            else -> ""
        }
        share(context, text, url)
    }

    fun shareContent(
        context: Context, itemId: Int, link: String, productId: String, productType: String, text: String
    ) = share(context, itemId, link, productId, productType, text)

    /** Shares the link that opens the service serviceId in the app. */
    fun launchServiceAction(
        context: Context, itemId: Int, serviceId: String, productId: String, productType: String, text: String
    ) {
        share(context, text, deepLink("service", serviceId))
    }

    /** Base URL plus one query parameter, as DeepLinkHandler reads it: ".../?Game=12". */
    private fun deepLink(key: String, value: String): String =
        AppConfig.baseUrl.trimEnd('/') + "/?" + key + "=" + Uri.encode(value)

    /** Opens link in the app that handles it (a browser, the market); nothing when none does. */
    fun openLink(
        context: Context, itemId: Int, link: String, productId: String, productType: String, text: String
    ) {
        view(context, link)
    }

    private fun view(context: Context, link: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    fun showDialog(context: Context, message: String?, title: String?, okText: String?) {
        Utils.showMessage(context, message, title, okText)
    }

    fun showKeyboard(view: View) {
        view.requestFocus()
        // Posted, so it also works while the screen is still being laid out.
        view.post {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    fun hideKeyboard(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    // ----------- Invites and app events -----------

    fun openInviteFriends(context: Context) {
        context.inviteFriends()
    }

    /** Asks for a friend's invite code and applies it (GeneralRepo.applyInviteCode). */
    fun openInviteCode(context: Context) {
        val owner = context as? LifecycleOwner ?: return
        val field = EditText(context)
        BottomDialog.Builder(context)
            .setCustomView(field)
            .setPositiveText(context.getString(StringIds.ok))
            .setNegativeText(context.getString(StringIds.cancel))
            .onPositive {
                KoinJavaComponent.get<GeneralRepo>(GeneralRepo::class.java)
                    .applyInviteCode(field.text.toString().trim())
                    .observe(owner) { result ->
                        when (result.status) {
                            CustomResult.Status.SUCCESS -> Utils.showMessage(context, result.data ?: "", "", context.getString(StringIds.ok))
                            CustomResult.Status.ERROR -> Utils.showMessage(context, result.errorMessage?.message ?: "", "", context.getString(StringIds.ok))
                            else -> {}
                        }
                    }
            }
            .show()
    }

    /**
     * Opens a vitrin tile: the club page, the game page eventData.vitrinePage, or the category
     * list of any other vitrin type, titled with the tile's title.
     */
    fun dispatchAppEvent(
        context: Context, eventData: EventItem, navigation: BaseFragment.FragmentNavigation
    ) {
        val fragment: BaseFragment = when (eventData.vitrine) {
            VitrinType.vitrin_club.value -> ClubMarketFragment.createInstance()
            VitrinType.vitrin_game.value -> GamePageFragment.newInstance(eventData.vitrinePage)
            else -> CategoryProductFragment.newInstance(eventData)
        }
        fragment.setToolbarData(eventData.title)
        navigation.pushFragment(fragment)
    }

    /**
     * The host's public method called name, or null when it has none. The hook is called through
     * Method.invoke, whose first argument is the receiver (ignored for a static method).
     */
    fun findMethod(context: Context, name: String): Method? =
        context.javaClass.methods.firstOrNull { it.name == name }

    // ----------- Products -----------

    /**
     * Opens the detail screen that the vitrin type picks (VitrinActivityType.fromVitrin) for the
     * product id; the screen reads the id from DataLoader. Types without a screen of their own
     * open the service market page of that id. item is the tapped row's data.
     */
    fun openProduct(vitrine: String?, id: String?, item: Any?, context: Context) {
        val productId = id ?: ""
        val loader = DataLoader.getInstance()
        when (VitrinActivityType.fromVitrin(vitrine ?: "")) {
            VitrinActivityType.gameActivity -> {
                loader.gameDetail().setSelectedId(productId)
                startScreen(context, GameDetailActivity::class.java)
            }
            VitrinActivityType.bookActivity -> {
                loader.bookDetail().setSelectedId(productId)
                startScreen(context, BookDetailActivity::class.java)
            }
            VitrinActivityType.videoActivity -> {
                loader.videoDetail().setSelectedId(productId)
                startScreen(context, VideoDetailActivity::class.java)
            }
            VitrinActivityType.musicActivity -> {
                loader.musicDetail().setSelectedId(productId)
                startScreen(context, MusicPlayerActivity::class.java)
            }
            VitrinActivityType.packageActivity -> {
                // PackageActivity loads the package whose id the cached one carries.
                loader.cachedPackage = ProductDetails().also { it.id = productId }
                startScreen(context, PackageActivity::class.java)
            }
            VitrinActivityType.storyActivity, VitrinActivityType.serviceMarketFragment -> {
                (context as? BaseFragment.FragmentNavigation)
                    ?.pushFragment(ServiceMarketFragment.newInstance("", productId))
            }
        }
    }

    fun openProductDetail(vitrine: String?, id: String?, item: Any?, context: Context) =
        openProduct(vitrine, id, item, context)

    fun openTarget(vitrine: String?, id: String?, item: Any?, context: Context) =
        openProduct(vitrine, id, item, context)

    private fun startScreen(context: Context, screen: Class<*>) {
        val intent = Intent(MApp.getApp(), screen)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }

    // ----------- Files -----------

    /** Hands a downloaded book file to the reader, which reads it from MainViewHolder.cacheFile. */
    fun prepareFile(file: File) {
        MainViewHolder.cacheFile = file
    }

    /** Folder for voice recordings: <external storage><storage folder>/Voice/. */
    fun getRecordDir(): String = AppConfig.voiceDir

    /**
     * Kind of a file from its extension ("jpg", ".jpg"), its MIME type ("image/jpeg") or the kind
     * itself ("image"), in any case.
     */
    private fun kindOf(type: String): String {
        val t = type.trim().lowercase(Locale.ROOT).removePrefix(".")
        if (t.contains('/')) return t.substringBefore('/')
        return when (t) {
            "image", "jpg", "jpeg", "png", "gif", "bmp", "webp", "heic" -> "image"
            "video", "mp4", "3gp", "mkv", "webm", "avi", "mov", "m3u8" -> "video"
            "audio", "mp3", "wav", "ogg", "m4a", "aac", "flac", "amr" -> "audio"
            else -> t
        }
    }

    fun isImage(type: String): Boolean = kindOf(type) == "image"

    fun isVideo(type: String): Boolean = kindOf(type) == "video"

    fun isAudio(type: String): Boolean = kindOf(type) == "audio"

    fun isImageType(type: String): Boolean = isImage(type)

    fun isVideoType(type: String): Boolean = isVideo(type)

    // ----------- Formatting -----------

    /** An age given as one number reads as "N+" (from N up); any other text is kept as given. */
    fun format(context: Context, ages: String): String {
        val a = ages.trim()
        return if (a.isNotEmpty() && a.all { it.isDigit() }) "$a+" else a
    }

    fun formatAges(context: Context, ages: String): String = format(context, ages)

    /** A size in bytes as short text in the device's language, e.g. "1.5 MB". */
    fun formatVolume(context: Context, bytes: Long): String = Formatter.formatShortFileSize(context, bytes)

    /**
     * A play time in milliseconds as "mm:ss", or "h:mm:ss" from one hour on, with Latin digits:
     * 65000 gives "01:05" and 3725000 gives "1:02:05". A negative time shows as "00:00".
     */
    fun formatTime(millis: Long): String = ir.braderio.teentaak.Controller.Extention.formatTime(millis)

    fun formatTime(millis: Int): String = formatTime(millis.toLong())

    // ----------- No-ops -----------

    /** Called from Category2's constructors; there is nothing to set up. */
    fun initialize() {
    }

    /** Called before the media upload screen opens; there is no shared state to clear. */
    fun reset() {
    }
}
