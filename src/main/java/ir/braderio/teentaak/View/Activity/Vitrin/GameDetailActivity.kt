/*
 * Displays one catalog game and drives every action on it: loading its detail, buying it,
 * downloading and installing its APK, opening it, sharing and bookmarking. onCreate takes the
 * selected game from DataLoader and calls loadGameDetail. A successful response replaces
 * gameDetail and extraDetail and calls showGameDetail, which fills the views, picks the action
 * button's label and wires the click handlers. The label text itself is the button's state: each
 * click compares it with string resources to choose between purchase dialogs, checkPermission →
 * downloadGame, pause/resume, install or open. The downloadId field ties the download started in
 * downloadGame to the pause, resume and onDestroy calls, and EventBus events are received only
 * between onResume and onPause.
 */
package ir.braderio.teentaak.View.Activity.Vitrin

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import app.main.AppConfig
import app.core.main.R
import app.navigation.support.ErrorFragment
import app.settings.EventKeys
import app.settings.getVitrinAppApkFile as getVitrinAppFolderPath
import app.model.types.VitrinType
import app.model.types.PriceType
import app.util.FragmentNavigator
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.OnProgressListener
import com.downloader.PRDownloader
import com.downloader.Progress
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.TabPagerAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Extention.showProductDialog
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.Model.ResponseData
import ir.braderio.teentaak.Model.catalog.GameItem
import ir.braderio.teentaak.Model.catalog.GameWrapper
import ir.braderio.teentaak.View.Fragment.Content.CategoryFragment
import ir.braderio.teentaak.View.Fragment.Content.Market.GameDetailFragment as GameOverviewFragment
import ir.braderio.teentaak.View.Fragment.Content.Market.ProductComment.ProductCommentFragment as GameCommentsFragment
import ir.braderio.teentaak.data.remote.ApiInterface
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Permission.MPermission
import ir.norsabex.lib.Permission.PermissionCallback
import ir.norsabex.lib.Permission.PermissionItem
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RoundProgress.RoundCornerProgressBar
import ir.norsabex.lib.View.RtlTabLayout
import ir.norsabex.lib.View.StatusBarUtil
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.util.ArrayList

/**
 * Every renderer and request reads gameDetail when it runs, not when its listener was created. So
 * replacing gameDetail and then calling showGameDetail is all it takes to refresh the screen.
 */
class GameDetailActivity : AppCompatActivity() {
    private val screenshotAdapter = MoreAdapter()
    private val relatedAdapter = MoreAdapter()
    /**
     * Starts as an empty GameItem and is replaced twice: first by DataLoader's selected game in
     * onCreate, then by the server copy in loadGameDetail. Many reads below use !! on id, title,
     * userLog, logs and wallet, so those must be present in the server data.
     */
    private var gameDetail = GameItem()
    private val commentAdapter = MoreAdapter()
    private val similarAdapter = MoreAdapter()
    /**
     * Parsed from the whole data object of the detail response. Here it is only handed to the
     * overview tab fragment in setupTabs, so it must be assigned before setupTabs runs.
     */
    private var extraDetail = GameWrapper()
    /**
     * Mirrors the server's bookmark flag. showGameDetail sets it from userLog, and setBookmark
     * changes it only after the server reports status 1. The click handler therefore always sends
     * the opposite of the last confirmed state.
     */
    private var bookmarked: Boolean = false
    /**
     * Null until setupTabs builds it. The !! reads inside setupTabs come after that assignment.
     */
    private var mediaAdapter: TabPagerAdapter? = null
    /**
     * Filled by setupTabs; position 0 is the details tab and position 1 the comments tab, and the
     * fragment list is built to match these indices.
     */
    private val tabTitles: ArrayList<String> = ArrayList()
    /**
     * Holds the id returned by PRDownloader's start in downloadGame. It stays 0 until a download
     * starts, and the pause/resume click branches and onDestroy pass it back to the downloader.
     */
    private var downloadId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // layoutDirection exists from API 17 (JELLY_BEAN_MR1), hence the version guard. Forcing
        // left-to-right on the decor view before the layout is set keeps this screen's arrangement
        // fixed regardless of the device locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_detail)

        StatusBarUtil.setColor(this, resources.getColor(R.color.status_bar), 0)
        StatusBarUtil.setLightMode(this)

        findViewById<AppCompatImageView>(R.id.imv_vitrin_header_bg).setBackgroundResource(R.color.header_background)

        // Only the id of this object is used before the detail request returns; loadGameDetail
        // reads gameDetail.id!!, so this assignment must come before that call.
        gameDetail = DataLoader.init().selectedGame

        // The loading view stays visible until loadGameDetail's success branch or a hideLoading
        // event hides it.
        Utils.show(true, findViewById<AppCompatImageView>(R.id.imv_vitrin_bookmark))
        Utils.show(true, findViewById(R.id.pv_game_loading))

        findViewById<AppCompatImageView>(R.id.imv_vitrin_back).setOnClickListener(object : android.view.View.OnClickListener {
            override fun onClick(v: android.view.View) {
                this@GameDetailActivity.onBackPressed()
            }
        })

        // Runs last in onCreate so all views are inflated before the asynchronous response touches
        // them.
        loadGameDetail()
    }

    override fun onDestroy() {
        // Leaving the screen pauses the download instead of cancelling it. Any exception from the
        // downloader is swallowed, for example when no download has started and downloadId is
        // still 0, so destruction always completes.
        super.onDestroy()
        try {
            PRDownloader.pause(downloadId)
        } catch (e: Exception) {
        }
    }

    override fun onResume() {
        // Recomputes the action label every time the screen returns to the foreground, for example
        // after the system installer closes, so a game installed meanwhile shows "open". The
        // checks run in priority order: vitrine "5", then installed package, then APK file
        // present, then bought, then free, then the paid cases.
        super.onResume()
        if (gameDetail.vitrine == "5") {
            findViewById<MTextViewBold>(R.id.tv_media_game_download_click).setText(getString(R.string.open))
        } else if (gameDetail.namespace != null) {
            // Each check is tried only if the earlier ones failed, so an installed app wins over a
            // downloaded file, and a downloaded file wins over any purchase state.
            if (Utils.appInstalledOrNot(this, gameDetail.namespace!!)) {
                findViewById<MTextViewBold>(R.id.tv_media_game_download_click).setText(getString(R.string.open))
            } else if (getVitrinAppFolderPath(gameDetail.title!!).exists()) {
                findViewById<MTextViewBold>(R.id.tv_media_game_download_click).setText(getString(R.string.install))
            } else {
                // With !!, a missing userLog or bought flag throws here. These reads are reached
                // only when the package is neither installed nor downloaded.
                if (gameDetail.userLog!!.bought!!) {
                    findViewById<MTextViewBold>(R.id.tv_media_game_download_click).setText(getString(R.string.download))
                } else {
                    // The price cases, worked through: price 0 and credit 0 gives download; price
                    // 5000 and credit 0 gives buy; price 5000 and credit 20 gives select payment;
                    // price 0 and credit 20 reaches the final else and gives buy.
                    if (gameDetail.price == 0 && gameDetail.priceCredit == 0) {
                        findViewById<MTextViewBold>(R.id.tv_media_game_download_click).setText(getString(R.string.download))
                    } else {
                        if (gameDetail.price != 0) {
                            if (gameDetail.priceCredit == 0) {
                                findViewById<MTextViewBold>(R.id.tv_media_game_download_click).setText(getString(R.string.buy))
                            } else {
                                findViewById<MTextViewBold>(R.id.tv_media_game_download_click).setText(getString(R.string.select_payment))
                            }
                        } else {
                            findViewById<MTextViewBold>(R.id.tv_media_game_download_click).setText(getString(R.string.buy))
                        }
                    }
                }
            }
        }
        // Registered here and unregistered in onPause, so loading events are delivered only while
        // the screen is resumed.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventItem) {
        when {
            event.key.equals(EventKeys.showLoading) -> {
                Utils.show(true, findViewById(R.id.pv_game_loading))
            }

            event.key.equals(EventKeys.hideLoading) -> {
                // hideLoading both hides the spinner and re-renders from the current gameDetail.
                // showGameDetail is written to be called more than once.
                Utils.show(false, findViewById(R.id.pv_game_loading))

                showGameDetail()
            }

        }
    }

    /**
     * Called from loadGameDetail's success branch and from the hideLoading event. It first writes
     * the static fields and tabs, then sets the price label, then runs a second set of checks that
     * may overwrite the action label, then wires the click, download-visibility and bookmark
     * handlers.
     */
    fun showGameDetail() {
        // The header title view is hidden even though its text is set on the next line.
        Utils.show(false, findViewById<MTextView>(R.id.tv_vitrin_header_title))
        findViewById<MTextView>(R.id.tv_vitrin_header_title).text = gameDetail.title
        Utils.show(true, findViewById<AppCompatImageView>(R.id.imv_vitrin_share))

        findViewById<AppCompatImageView>(R.id.imv_vitrin_share).setOnClickListener(
                object : android.view.View.OnClickListener {
                    override fun onClick(v: android.view.View) {

                        // The share helper receives the game id and the game catalog type. The 0
                        // and the two empty strings are passed as they stand.
                        AgeFormatter.share(this@GameDetailActivity,
                                0,
                                "",
                                gameDetail.id!!,
                                VitrinType.vitrin_game.value!!,
                                ""
                        )
                    }

                })

        // thumbnail is read with !!, so a game without a thumbnail throws before any of the views
        // below are filled.
        loadImage(
                findViewById<AppCompatImageView>(R.id.imv_media_game),
                this,
                gameDetail.thumbnail!!,
                findViewById<ProgressView>(R.id.pv_loading_pic_game)
        )

        // The gradient is applied only when settings, thumbnail and gradient are all non-null; any
        // null link skips the call.
        gameDetail.settings?.thumbnail?.gradient?.applyBackground(findViewById(R.id.imvMediaGameFilter))
        findViewById<MTextViewBold>(R.id.tv_media_game_name).text = gameDetail.title
        findViewById<MTextView>(R.id.tv_developer_game).text = gameDetail.namespace

        // volume arrives as a string and must hold a whole number, because toLong throws on
        // anything else. For example, "1048576" becomes 1048576L before being formatted. A null or
        // empty string leaves the label unchanged.
        if (gameDetail.volume != null && gameDetail.volume != "") {
            findViewById<MTextView>(R.id.tv_media_game_volume).text =
                    AgeFormatter.formatVolume(this, gameDetail.volume!!.toLong())
        }

        findViewById<MTextView>(R.id.tv_media_game_category).text = gameDetail.category

        // Rating and download counts come from logs, read with !!, so the server object must
        // include logs.
        findViewById<MTextView>(R.id.tv_media_game_rating).text = gameDetail.logs!!.rate.toString()
        findViewById<MTextView>(R.id.tv_media_game_download).text = gameDetail.logs!!.download.toString()

        findViewById<MTextView>(R.id.tv_version).text = gameDetail.version.toString()

        findViewById<MTextView>(R.id.tv_ages).text =
                AgeFormatter.formatAges(this, gameDetail.ages.toString())
        setupTabs()

        // Sets the price text and a provisional action label. For example, price 0 and credit 0
        // shows free. Price 5000 shows "5000" plus the currency string and sets buy, even if
        // credit is also nonzero. Price 0 and credit 20 shows the gift icon and "20" plus the
        // credit string.
        if (gameDetail.price == 0 && gameDetail.priceCredit == 0
        ) {
            findViewById<MTextViewBold>(R.id.tv_media_game_price).text =
                    getString(R.string.free)
        } else if (gameDetail.price != 0) {
            findViewById<MTextViewBold>(R.id.tv_media_game_price).text =
                    gameDetail.price.toString() + " " + getString(R.string.currency)

            findViewById<MTextViewBold>(R.id.tv_media_game_download_click).text = getString(R.string.buy)
        } else if (gameDetail.priceCredit != 0
        ) {
            Utils.show(true, findViewById<AppCompatImageView>(R.id.ic_gift_game))
            findViewById<MTextViewBold>(R.id.tv_media_game_price).text =
                    gameDetail.priceCredit.toString() + " " + getString(R.string.credit)

            findViewById<MTextViewBold>(R.id.tv_media_game_download_click).text = getString(R.string.buy)
        }

        // Games with vitrine "5" hide the property row; any other value shows it.
        if (gameDetail.vitrine == "5") {
            Utils.show(false, findViewById<LinearLayout>(R.id.ll_game_property))
        } else {
            Utils.show(true, findViewById<LinearLayout>(R.id.ll_game_property))
        }

        // Second pass that can override the label chosen above. When both prices are nonzero, the
        // price text is hidden and the button asks for a payment choice. In the other branches,
        // isAppInstalled may replace the label with open or install.
        if (gameDetail.price != 0 && gameDetail.priceCredit != 0
        ) {
            Utils.show(false, findViewById<MTextViewBold>(R.id.tv_media_game_price))
            findViewById<MTextViewBold>(R.id.tv_media_game_download_click).text = getString(R.string.select_payment)
        } else if (gameDetail.price == 0 && gameDetail.priceCredit == 0
        ) {
            //         free
            findViewById<MTextViewBold>(R.id.tv_media_game_price)
                    .text = getString(R.string.free)

            if (gameDetail.vitrine == "5") {
                findViewById<MTextViewBold>(R.id.tv_media_game_download_click).text = getString(R.string.open)
            } else if (gameDetail.namespace != null ||
                    gameDetail.link?.namespace != ""
            ) {
                // isAppInstalled changes the label only when the package is installed or the APK
                // file exists. Otherwise the label set earlier stays.
                isAppInstalled(gameDetail.namespace ?: gameDetail.link?.namespace ?: "")
            }
        } else if (gameDetail.price != 0 && gameDetail.userLog!!.bought == false) {
            if (gameDetail.namespace != null ||
                    gameDetail.link?.namespace != ""
            ) {
                isAppInstalled(gameDetail.namespace ?: gameDetail.link?.namespace ?: "")
            }
        } else if (gameDetail.priceCredit != 0 && gameDetail.userLog!!.bought == false) {
            if (gameDetail.namespace != null ||
                    gameDetail.link?.namespace != ""
            ) {
                isAppInstalled(gameDetail.namespace ?: gameDetail.link?.namespace ?: "")
            }
        } else if (gameDetail.userLog!!.bought == true) {

            if (gameDetail.vitrine == "5") {
                findViewById<MTextViewBold>(R.id.tv_media_game_download_click).text = getString(R.string.open)
            } else {
                if (gameDetail.namespace != null ||
                        gameDetail.link?.namespace != ""
                ) {
                    isAppInstalled(gameDetail.namespace ?: gameDetail.link?.namespace ?: "")
                }
            }
        }


        // The button's visible text is its state machine. Each branch compares it with a string
        // resource, so any code that sets the label decides what the next click does. Vitrine "5"
        // is tested first and ignores the label completely.
        findViewById<LinearLayout>(R.id.rl_media_game_download_click).setOnClickListener(object :
                android.view.View.OnClickListener {
            override fun onClick(v: android.view.View?) {

                when {
                    gameDetail.vitrine == "5" -> {
                        generateHtmlGame()
                    }
                    findViewById<MTextViewBold>(R.id.tv_media_game_download_click).text.equals(getString(
                            R.string.download
                    )) -> {
                        // Download goes through the storage permission request; the download
                        // itself starts in checkPermission's onFinish.
                        checkPermission()
                    }
                    findViewById<MTextViewBold>(R.id.tv_media_game_download_click).text.equals(getString(
                            R.string.pause
                    )) -> {

                        // Pause and resume only swap the label and forward downloadId to the
                        // downloader. The listeners in downloadGame keep updating progress once
                        // the download resumes.
                        findViewById<MTextViewBold>(R.id.tv_media_game_download_click)
                                .setText(getString(R.string.resume))

                        PRDownloader.pause(downloadId)

                    }
                    findViewById<MTextViewBold>(R.id.tv_media_game_download_click).text.equals(getString(
                            R.string.resume
                    )) -> {

                        findViewById<MTextViewBold>(R.id.tv_media_game_download_click)
                                .setText(getString(R.string.pause))
                        PRDownloader.resume(downloadId)
                    }
                    findViewById<MTextViewBold>(R.id.tv_media_game_download_click).text.equals(getString(
                            R.string.install
                    )) -> {
                        // Hides the progress views, then hands the file path to DataLoader's
                        // installer only if the file for this title still exists. Installer errors
                        // are logged, and the label stays install so the user can try again.
                        Utils.show(false, findViewById(R.id.pb_download_app))
                        Utils.show(false, findViewById(R.id.tv_media_game_download_percent))

                        if (getVitrinAppFolderPath(gameDetail.title!!)
                                        .exists()
                        ) {
                            try {
                                DataLoader.init()
                                        .installApk(
                                                this@GameDetailActivity, getVitrinAppFolderPath(
                                                gameDetail.title!!
                                        )
                                                .toString()
                                        )
                            } catch (e: Exception) {
                                Log.i(
                                        "mainlog", "game installation Error: " +
                                        "e.message: ${e.message}, e.cause: ${e.cause}"
                                )
                                e.printStackTrace()
                            }

                        }
                    }
                    findViewById<MTextViewBold>(R.id.tv_media_game_download_click).text.equals(getString(
                            R.string.open
                    )) -> {
                        try {
                            // Prefers the game's own namespace and falls back to the link's
                            // namespace. A null link namespace throws on !!, and that exception,
                            // like any launch failure, is caught and shown as a message dialog.
                            if (gameDetail.namespace != null) {
                                Utils.runApp(this@GameDetailActivity, gameDetail.namespace!!)
                            } else {
                                Utils.runApp(this@GameDetailActivity, gameDetail.link?.namespace!!)
                            }

                        } catch (e: Exception) {
                            Utils.showMessage(
                                    this@GameDetailActivity, getString(R.string.abr_arvan_error), "",
                                    getString(R.string.ok)
                            )
                            e.printStackTrace()
                        }
                    }

                    findViewById<MTextViewBold>(R.id.tv_media_game_download_click).text.equals(getString(
                            R.string.buy
                    )) -> {
                        // With no argument, purchaseByType decides between the cash and credit
                        // flows from the game's price.
                        purchaseByType()
                    }

                    findViewById<MTextViewBold>(R.id.tv_media_game_download_click).text.equals(getString(
                            R.string.select_payment
                    )) -> {
                        // Offered only when both a cash price and a credit price exist; the dialog
                        // routes to purchaseByType with the chosen PriceType name.
                        showPriceDialog()
                    }
                }
            }

        })

        // The download button is hidden when the config's download flag is "0".
        if (AppConfig.platformCode == "0") {
            Utils.show(false, findViewById<LinearLayout>(R.id.rl_media_game_download_click))
        } else {
            Utils.show(true, findViewById<LinearLayout>(R.id.rl_media_game_download_click))
        }

        // Read with !!, so userLog.bookmarked must be present. The icon is chosen from this flag
        // before the click handler is attached.
        bookmarked = gameDetail.userLog!!.bookmarked!!
        if (!bookmarked) {
            findViewById<AppCompatImageView>(R.id.imv_vitrin_bookmark).setImageResource(R.drawable.ic_bookmark)
        } else {
            findViewById<AppCompatImageView>(R.id.imv_vitrin_bookmark).setImageResource(R.drawable.ic_bookmarked)
        }

        findViewById<AppCompatImageView>(R.id.imv_vitrin_bookmark)
                .setOnClickListener(object : android.view.View.OnClickListener {
                    override fun onClick(v: android.view.View?) {

                        // Sends "1" to add and "0" to remove. setBookmark flips the field and icon
                        // only after the server confirms, so a failed request leaves both
                        // unchanged.
                        if (!bookmarked) {
                            setBookmark(this@GameDetailActivity, gameDetail.id!!, "1")
                        } else {
                            setBookmark(this@GameDetailActivity, gameDetail.id!!, "0")
                        }
                    }
                })

    }

    /**
     * Builds one fragment per title by index: 0 is the overview fragment (given gameDetail and
     * extraDetail) and 1 is the comments fragment. Both go into a pager adapter linked to the tab
     * layout. Any exception is printed, leaving the tabs as far as they were set up.
     */
    private fun setupTabs() {
        try {
            tabTitles.addAll(
                    arrayOf(
                            getString(R.string.tab_details),
                            getString(R.string.tab_comments)
                    ).toList()

            )

            val mFragmentList = ArrayList<BaseFragment>()

            for (indexNumber in tabTitles.indices) {
                when {
                    indexNumber == 0 -> {
                        mFragmentList.add(GameOverviewFragment.newInstance(gameDetail, extraDetail))
                    }

                    indexNumber == 1 -> {
                        mFragmentList.add(GameCommentsFragment.newInstance(gameDetail))
                    }
                }
            }

            mediaAdapter = TabPagerAdapter(
                    supportFragmentManager, mFragmentList, tabTitles
            )

            // The offscreen limit equals the page count, so both tab fragments are kept alive
            // instead of being recreated on swipe.
            findViewById<ViewPager>(R.id.viewPager).offscreenPageLimit =
                    mediaAdapter!!.count
            findViewById<ViewPager>(R.id.viewPager).adapter = mediaAdapter
            // ViewPager clamps an index past the end to the last page. With two tabs, count 2
            // selects index 1, the comments tab.
            findViewById<ViewPager>(R.id.viewPager).currentItem = mediaAdapter!!.count

            findViewById<RtlTabLayout>(R.id.tab_layout).setupWithViewPager(
                    findViewById<ViewPager>(R.id.viewPager)
            )

            findViewById<RtlTabLayout>(R.id.tab_layout).tabMode =
                    TabLayout.MODE_FIXED
            // Custom tab views are set after setupWithViewPager because that call creates the tabs
            // from the adapter's titles. Each tab's view comes from the adapter at the same index.
            for (i in 0 until findViewById<RtlTabLayout>(R.id.tab_layout).tabCount) {
                val tab: TabLayout.Tab = findViewById<RtlTabLayout>(R.id.tab_layout).getTabAt(i)!!
                tab.setCustomView(mediaAdapter!!.getTabView(i))
            }

            findViewById<RtlTabLayout>(R.id.tab_layout).addOnTabSelectedListener(
                    object : TabLayout.OnTabSelectedListener {
                        override fun onTabSelected(tab: TabLayout.Tab?) {
                        }

                        override fun onTabUnselected(tab: TabLayout.Tab?) {
                        }

                        override fun onTabReselected(tab: TabLayout.Tab?) {
                        }
                    }
            )

            findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(
                    object : ViewPager.OnPageChangeListener {
                        override fun onPageScrollStateChanged(state: Int) {
                        }

                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                        }

                        override fun onPageSelected(position: Int) {
                        }
                    }
            )

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns true only when the package is installed, after setting the label to open. If the APK
     * for this title exists, it sets install but returns false. If neither holds, it returns false
     * and leaves the label untouched.
     */
    private fun isAppInstalled(namespace: String): Boolean {
        Log.i("mainlog", "fun: isAppInstalled, data: namespace -> $namespace")
        if (Utils.appInstalledOrNot(this, namespace)) {
            findViewById<MTextViewBold>(R.id.tv_media_game_download_click).setText(getString(R.string.open))
            return true
        } else if (getVitrinAppFolderPath(gameDetail.title!!).exists()) {
            findViewById<MTextViewBold>(R.id.tv_media_game_download_click).setText(getString(R.string.install))
        }
        return false
    }

    /**
     * Starts the APK download for gameDetail.link into AppConfig.vitrinAppsDir, named after the
     * title. Returns quietly when link is null or the name is rejected, and any exception during
     * setup is swallowed.
     */
    private fun downloadGame() {
        try {
            DataLoader.init().prepareDownloader()
            val fileData = gameDetail.link ?: return
            val fileName = gameDetail.title + ".apk"
            // Rejects titles that carry a path separator. For example, the title "a/b" gives the
            // name "a/b.apk", whose File name is "b.apk", so the method returns without
            // downloading.
            if (File(fileName).name != fileName) return

            // Listeners must be attached to the built request before start is called below; the
            // start, pause and cancel listeners do nothing.
            val downloadRequest = PRDownloader
                    .download(
                            fileData.link, AppConfig.vitrinAppsDir, fileName
                    )
                    .build()

            downloadRequest.setOnStartOrResumeListener { }
            downloadRequest.setOnPauseListener { }
            downloadRequest.setOnCancelListener { }

            downloadRequest.setOnProgressListener(
                    object : OnProgressListener {

                        override fun onProgress(progress: Progress?) {
                            try {
                                if (progress == null) return

                                // Whole-number percentage from Long division. For example,
                                // 3,000,000 of 12,000,000 bytes gives 300,000,000 / 12,000,000 =
                                // 25. A totalBytes of 0 makes the division throw, and the catch
                                // skips that update.
                                val percent = (progress.currentBytes * 100) / progress.totalBytes
                                findViewById<RoundCornerProgressBar>(R.id.pb_download_app)
                                        .progress =
                                        percent.toFloat()

                                findViewById<RoundCornerProgressBar>(R.id.pb_download_app).progressColor =
                                        resources.getColor(R.color.download_progress)

                                // Shows the percent sign before the number, for example "%25".
                                findViewById<MTextViewBold>(R.id.tv_media_game_download_percent).text = "%$percent"

                            } catch (e: Exception) {

                            }
                        }
                    }
            )

            // The id returned by start is what the pause, resume and onDestroy calls use, so it
            // must be stored before the user can press pause.
            downloadId = downloadRequest.start(object : OnDownloadListener {
                // Reports the download to the server, switches the label to install and hides the
                // progress views. If any of that throws, it returns without installing. Otherwise
                // it installs with installApk on API 24 (N) and above, or installApkLegacy below,
                // using the file path for the title.
                override fun onDownloadComplete() {
                    try {
                        requestDownloadStart()
                        findViewById<MTextViewBold>(R.id.tv_media_game_download_click)
                                .text = getString(R.string.install)

                        Utils.show(false, findViewById(R.id.pb_download_app))
                        Utils.show(false, findViewById(R.id.tv_media_game_download_percent))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        return
                    }
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            DataLoader.init()
                                    .installApk(
                                            this@GameDetailActivity, getVitrinAppFolderPath(
                                            gameDetail.title ?: return
                                    )
                                            .toString()
                                    )

                        } else {
                            DataLoader.init()
                                    .installApkLegacy(
                                            getVitrinAppFolderPath(
                                                    gameDetail.title ?: return
                                            )
                                                    .toString(), this@GameDetailActivity
                                    )

                        }
                    } catch (e: Exception) {
                    }
                }

                // Resets the label to download, so the next click goes through checkPermission and
                // starts a new download.
                override fun onError(error: Error) {
                    findViewById<MTextViewBold>(R.id.tv_media_game_download_click)
                            .text = getString(R.string.download)
                    Utils.show(false, findViewById(R.id.pb_download_app))
                    Utils.show(false, findViewById(R.id.tv_media_game_download_percent))
                    Utils.showMessage(
                            this@GameDetailActivity, getString(R.string.server_error), "",
                            getString(R.string.ok)
                    )
                }
            })

        } catch (e: Exception) {

        }

    }


    /**
     * Requests the game by id. When the HTTP call succeeds and status is 1, the item under "items"
     * becomes gameDetail, the whole data object becomes extraDetail, and showGameDetail renders
     * them. Another status shows the server's message. A failed call shows an error fragment whose
     * retry action calls this method again.
     */
    fun loadGameDetail() {
        val myService: ApiInterface = ApiClient.getApiService()

        myService.getVitrinGameDetail(gameDetail.id!!)
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        if (response.isSuccessful && response.body() != null) {
                            try {

                                //    validate response
                                if (response.body()!!.parseCheck().status == 1) {
                                    Utils.show(false, findViewById(R.id.pv_game_loading))

                                    // gameDetail must be replaced before showGameDetail runs,
                                    // since rendering and every later handler read the field.
                                    gameDetail = ExpensiveObject.mGson.fromJson(
                                            response.body()!!.getData()
                                                    .get("items")
                                                    .asJsonObject,
                                            GameItem::class.java
                                    )
                                    extraDetail = ExpensiveObject.mGson.fromJson(
                                            response.body()!!.getData(),
                                            GameWrapper::class.java
                                    )
                                    // Runs only in the status 1 branch, so the tabs and click
                                    // handlers do not exist until a detail response succeeds.
                                    showGameDetail()

                                } else {

                                    val errors = response.body()!!.getErrors()

                                    Utils.showMessage(
                                            this@GameDetailActivity, errors.message
                                            .toString(), "", getString(R.string.ok)
                                    )

                                }

                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }

                        }

                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        val errMsg = getString(R.string.connection_error_message)
                        // The retry lambda repeats the whole request with the current
                        // gameDetail.id. Each retry that fails again shows the fragment again.
                        ErrorFragment.show(
                                R.id.fl_main_container, this@GameDetailActivity, errMsg
                        ) {
                            loadGameDetail()
                        }

                    }
                })

    }

    // Reports the download to the server.
    fun requestDownloadStart() {
        // Sends the game id and the fixed type "1" as form-data text parts. The call runs
        // alongside the install started in onDownloadComplete; the install does not wait for its
        // result.
        val requestBodyId =
                RequestBody.create(MultipartBody.FORM, gameDetail.id)

        val requestType = RequestBody.create(MultipartBody.FORM, "1")

        val myService: ApiInterface = ApiClient.getApiService()
        val call = myService.downloadVitrinGame(requestBodyId, requestType)

        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful && response.body() != null) {
                    // Only a non-1 status or a network failure shows a message; success changes
                    // nothing on screen.
                    if (response.body()!!.parseCheck().status != 1) {

                        Utils.showMessage(
                                this@GameDetailActivity, response.body()!!.getErrors()
                                .message.toString(), "", getString(R.string.ok)
                        )

                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Utils.showMessage(
                        this@GameDetailActivity, getString(R.string.server_error), "",
                        getString(R.string.ok)
                )
            }
        })

    }

    /**
     * Sends the bookmark value ("1" or "0") for the given id. On status 1 it updates bookmarked
     * and the icon to match the value sent; any other value than "0" counts as bookmarked.
     * Messages use the passed context. A missing body throws on !! and is caught and printed.
     */
    fun setBookmark(context: Context, id: String, value: String) {

        val requestBodyId = RequestBody.create(MultipartBody.FORM, id)

        val requestType = RequestBody.create(MultipartBody.FORM, value)

        val myService: ApiInterface = ApiClient.getApiService()
        val call = myService.gameBookMark(requestBodyId, requestType)

        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

                try {

                    if (response.body()!!.parseCheck().status == 1) {
                        if (value == "0") {
                            bookmarked = false
                            findViewById<AppCompatImageView>(R.id.imv_vitrin_bookmark)
                                    .setImageResource(R.drawable.ic_bookmark)
                        } else {
                            bookmarked = true
                            findViewById<AppCompatImageView>(R.id.imv_vitrin_bookmark)
                                    .setImageResource(R.drawable.ic_bookmarked)
                        }
                    } else {

                        val errors = response.body()!!.getErrors()

                        Utils.showMessage(
                                context, errors.message
                                .toString(), "", context.getString(R.string.ok)
                        )
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Utils.showMessage(context, context.getString(R.string.server_error), "", context.getString(R.string.ok))
            }
        })

    }

    /**
     * Used for vitrine "5" games instead of the download flow. On status 1 it reads "total_link",
     * appends "&league=" plus AppConfig.league, and opens that address in a CategoryFragment
     * placed in fl_main_container with the tag "link".
     */
    fun generateHtmlGame() {
        Utils.show(true, findViewById(R.id.pv_game_loading))
        val myService: ApiInterface = ApiClient.getApiService()
        myService.HtmlGameGenerate(gameDetail.id!!)
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(
                            call: Call<JsonObject>,
                            response: Response<JsonObject>
                    ) {
                        if (response.isSuccessful && response.body() != null) {
                            try {

                                //    validate response
                                if (response.body()!!.parseCheck().status == 1) {
                                    Utils.show(false, findViewById(R.id.pv_game_loading))

                                    val url = response.body()!!.getData()
                                            .get("total_link").asString

                                    val wrapper = ResponseData()
                                    // The appended part starts with "&", so it extends a query
                                    // string that total_link is expected to already carry.
                                    wrapper.url = url + "&league=" + AppConfig.league

                                    FragmentNavigator.addFragment(
                                            this@GameDetailActivity,
                                            CategoryFragment.newInstanceWithLink(wrapper.url),
                                            R.id.fl_main_container,
                                            "link"
                                    )

                                } else {

                                    val errors = response.body()!!.getErrors()

                                    Utils.showMessage(
                                            this@GameDetailActivity, errors.message
                                            .toString(), "", getString(R.string.ok)
                                    )

                                }

                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }

                        }

                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Utils.showMessage(
                                this@GameDetailActivity, getString(R.string.server_error), "",
                                getString(R.string.ok)
                        )

                    }
                })

    }

    /**
     * An empty paramData comes from the buy button and picks the flow from price: cash when price
     * is nonzero, otherwise credit. A non-empty value comes from showPriceDialog and must equal a
     * PriceType name; any other string matches no branch and does nothing.
     */
    fun purchaseByType(paramData: String = "") {
        when {
            paramData == "" -> {
                when {
                    gameDetail.price != 0 -> {
                        val myService: ApiInterface = ApiClient.getApiService()
                        // Cash flow: refresh the wallet balance first, store it in
                        // gameDetail.wallet, and then decide between the purchase dialog and the
                        // product dialog.
                        myService.getWalletBalance().enqueue(object : Callback<JsonObject> {
                            override fun onResponse(
                                    call: Call<JsonObject>,
                                    response: Response<JsonObject>
                            ) {
                                Utils.show(false, findViewById(R.id.pv_game_loading))
                                if (response.isSuccessful && response.body() != null) {

                                    //    validate response
                                    if (response.body()!!.parseCheck().status == 1) {
                                        gameDetail.wallet!!.balance =
                                                response.body()!!
                                                        .getData()
                                                        .get("balance")
                                                        .asString

                                        // The balance string must parse as Int, or toInt throws
                                        // inside this callback. Worked through: price 5000 with
                                        // balance "7000" opens showPurchaseDialog; balance "3000"
                                        // or "0" opens the product dialog instead.
                                        if (gameDetail.price <= gameDetail.wallet!!
                                                        .balance!!
                                                        .toInt() &&
                                                !gameDetail.wallet!!
                                                        .balance
                                                        .equals("0")
                                        ) {

                                            showPurchaseDialog()
                                        } else {

                                            showProductDialog(
                                                    this@GameDetailActivity, gameDetail.id!!,
                                                    VitrinType.vitrin_game.value!!
                                            )
                                        }
                                    } else {
                                        val errors = response.body()!!.getErrors()

                                        Utils.showMessage(
                                                this@GameDetailActivity, errors.message
                                                .toString(), "", getString(R.string.ok)
                                        )
                                    }
                                }
                            }

                            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                                Utils.showMessage(
                                        this@GameDetailActivity, getString(R.string.server_error), "",
                                        getString(R.string.ok)
                                )
                            }
                        })
                    }
                    else -> {
                        // Credit flow confirmation. autoDismiss is off and the dialog is not
                        // cancelable, so it closes only through the dismiss calls below. The
                        // negative button, labelled yes, performs the purchase; the positive
                        // button, labelled skip, just dismisses.
                        BottomDialog.Builder(this)
                                .setContent(getString(R.string.wallet_message_dialog))
                                .setNegativeText(getString(R.string.yes))
                                .setNegativeTextColor(
                                        ContextCompat.getColor(
                                                this, ir.norsabex
                                        .lib
                                        .R.color.colorAccent
                                        )
                                )
                                .setPositiveText(getString(R.string.skip))
                                .autoDismiss(false)
                                .setCancelable(false)
                                .onNegative(object : BottomDialog.ButtonCallback {
                                    override fun onClick(dialog: BottomDialog) {
                                        val myService: ApiInterface =
                                                ApiClient.getApiService()
                                        // Buys with credit using a request built from the game id,
                                        // the game catalog type and an empty third argument.
                                        myService.buyByPoint(
                                                DataLoader.init()
                                                        .createBuyRequest(
                                                                gameDetail.id
                                                                .toString(),
                                                                VitrinType.vitrin_game.value,
                                                                ""
                                                        )
                                        )
                                                .enqueue(object : Callback<JsonObject> {
                                                    override fun onResponse(
                                                            call: Call<JsonObject>,
                                                            response: Response<JsonObject>
                                                    ) {
                                                        Utils.show(
                                                                false, findViewById(
                                                                R.id
                                                                        .pv_game_loading
                                                        )
                                                        )
                                                        if (response.isSuccessful && response
                                                                        .body() != null
                                                        ) {
                                                            // The dialog is dismissed only after a successful
                                                            // HTTP response with a body. A network failure shows
                                                            // a message and leaves the dialog open.
                                                            dialog.dismiss()
                                                            //    validate response
                                                            if (response.body()!!
                                                                            .parseCheck().status
                                                                    == 1
                                                            ) {
                                                                // After a confirmed purchase, the label becomes
                                                                // pause and the progress views appear before
                                                                // checkPermission starts the download, matching the
                                                                // state the click handler expects while downloading.
                                                                findViewById<MTextViewBold>(
                                                                        R.id
                                                                                .tv_media_game_download_click
                                                                ).text =
                                                                        getString(
                                                                                R.string
                                                                                        .pause
                                                                        )

                                                                Utils.show(
                                                                        true, findViewById(
                                                                        R.id
                                                                                .pb_download_app
                                                                )
                                                                )
                                                                Utils.show(
                                                                        true, findViewById(
                                                                        R.id
                                                                                .tv_media_game_download_percent
                                                                )
                                                                )


                                                                // start downloading
                                                                checkPermission()

                                                            } else {
                                                                val errors =
                                                                        response.body()!!
                                                                                .getErrors()
                                                                Utils.showMessage(
                                                                        this@GameDetailActivity
                                                                        , errors.message.toString(),
                                                                        ""
                                                                        ,
                                                                        getString(R.string.ok)
                                                                )

                                                            }
                                                        }
                                                    }

                                                    override fun onFailure(
                                                            call: Call<JsonObject>,
                                                            t: Throwable
                                                    ) {
                                                        Utils.showMessage(
                                                                this@GameDetailActivity,
                                                                getString(R.string.server_error), "",
                                                                getString(R.string.ok)
                                                        )
                                                    }
                                                })

                                    }
                                })
                                .onPositive(object : BottomDialog.ButtonCallback {
                                    override fun onClick(dialog: BottomDialog) {
                                        dialog.dismiss()
                                    }
                                })
                                .show()

                    }
                }
            }

            else -> {

                when {
                    // Cash choice from the price dialog. Unlike the empty-argument path, this one
                    // only checks for a balance of "0". showPurchaseDialog then compares the price
                    // with the balance, so balance "100" with price 5000 reaches the no-balance
                    // message there.
                    paramData == PriceType.price.name -> {
                        val myService: ApiInterface = ApiClient.getApiService()
                        myService.getWalletBalance().enqueue(object : Callback<JsonObject> {
                            override fun onResponse(
                                    call: Call<JsonObject>,
                                    response: Response<JsonObject>
                            ) {
                                Utils.show(false, findViewById(R.id.pv_game_loading))
                                if (response.isSuccessful && response.body() != null) {

                                    //    validate response
                                    if (response.body()!!.parseCheck().status == 1) {
                                        gameDetail.wallet!!.balance =
                                                response.body()!!
                                                        .getData()
                                                        .get("balance")
                                                        .asString

                                        // A zero balance goes straight to the product dialog; any
                                        // other balance value, including one below the price, goes
                                        // to the purchase dialog.
                                        if (gameDetail.wallet!!.balance == "0") {
                                            showProductDialog(
                                                    this@GameDetailActivity, gameDetail.id!!,
                                                    VitrinType.vitrin_game.value
                                            )
                                        } else {
                                            showPurchaseDialog()
                                        }
                                    } else {
                                        val errors = response.body()!!.getErrors()

                                        Utils.showMessage(
                                                this@GameDetailActivity, errors.message
                                                .toString(), "", getString(R.string.ok)
                                        )
                                    }
                                }
                            }

                            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                                Utils.showMessage(
                                        this@GameDetailActivity, getString(R.string.server_error), "",
                                        getString(R.string.ok)
                                )
                            }
                        })
                    }
                    // Credit choice from the price dialog; it runs the same confirmation and
                    // buyByPoint sequence as the credit branch of the empty-argument path.
                    paramData == PriceType.price_credit.name -> {
                        BottomDialog.Builder(this)
                                .setContent(getString(R.string.wallet_message_dialog))
                                .setNegativeText(getString(R.string.yes))
                                .setNegativeTextColor(
                                        ContextCompat.getColor(
                                                this, ir.norsabex
                                        .lib
                                        .R.color.colorAccent
                                        )
                                )
                                .setPositiveText(getString(R.string.skip))
                                .autoDismiss(false)
                                .setCancelable(false)
                                .onNegative(object : BottomDialog.ButtonCallback {
                                    override fun onClick(dialog: BottomDialog) {

                                        val myService: ApiInterface = ApiClient.getApiService()

                                        myService.buyByPoint(
                                                DataLoader.init()
                                                        .createBuyRequest(
                                                                gameDetail.id
                                                                .toString(),
                                                                VitrinType.vitrin_game.value,
                                                                ""
                                                        )
                                        )
                                                .enqueue(object : Callback<JsonObject> {
                                                    override fun onResponse(
                                                            call: Call<JsonObject>,
                                                            response: Response<JsonObject>
                                                    ) {
                                                        Utils.show(
                                                                false, findViewById(
                                                                R.id
                                                                        .pv_game_loading
                                                        )
                                                        )
                                                        if (response.isSuccessful && response
                                                                        .body() != null
                                                        ) {
                                                            dialog.dismiss()
                                                            //    validate response
                                                            if (response.body()!!
                                                                            .parseCheck().status
                                                                    == 1
                                                            ) {
                                                                findViewById<MTextViewBold>(
                                                                        R.id
                                                                                .tv_media_game_download_click
                                                                ).text =
                                                                        getString(
                                                                                R.string
                                                                                        .pause
                                                                        )

                                                                Utils.show(
                                                                        true, findViewById(
                                                                        R.id
                                                                                .pb_download_app
                                                                )
                                                                )
                                                                Utils.show(
                                                                        true, findViewById(
                                                                        R.id
                                                                                .tv_media_game_download_percent
                                                                )
                                                                )


                                                                // start downloading
                                                                checkPermission()

                                                            } else {
                                                                val errors =
                                                                        response.body()!!
                                                                                .getErrors()
                                                                Utils.showMessage(
                                                                        this@GameDetailActivity
                                                                        , errors.message.toString(),
                                                                        ""
                                                                        ,
                                                                        getString(R.string.ok)
                                                                )

                                                            }
                                                        }
                                                    }

                                                    override fun onFailure(
                                                            call: Call<JsonObject>,
                                                            t: Throwable
                                                    ) {
                                                        Utils.showMessage(
                                                                this@GameDetailActivity,
                                                                getString(R.string.server_error), "",
                                                                getString(R.string.ok)
                                                        )
                                                    }
                                                })

                                    }
                                })
                                .onPositive(object : BottomDialog.ButtonCallback {
                                    override fun onClick(dialog: BottomDialog) {
                                        dialog.dismiss()
                                    }
                                })
                                .show()

                    }
                }
            }
        }

    }

    /**
     * Asks the server to deduct the game's price from the wallet. On status 1 it schedules the
     * activity to be rebuilt with recreate(), then sets the label and progress views on this
     * instance and starts the download through checkPermission. Any other status shows the
     * server's message.
     */
    fun deductWallet() {
        val myService: ApiInterface = ApiClient.getApiService()
        myService.getWalletReduce(
                DataLoader.init()
                        .createReduceRequest(
                                gameDetail.id.toString(), VitrinType.vitrin_game
                        .value
                        )
        )
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(
                            call: Call<JsonObject>,
                            response: Response<JsonObject>
                    ) {
                        if (response.isSuccessful && response.body() != null) {
                            Utils.show(false, findViewById(R.id.pv_game_loading))
                            //    validate response
                            if (response.body()!!.parseCheck().status == 1) {

                                // recreate() does not stop this callback, so the lines after it
                                // still run on the current instance.
                                recreate()

                                // The label is written twice, and pause is the text left in place.
                                findViewById<MTextViewBold>(R.id.tv_media_game_download_click).text =
                                        getString(
                                                R.string.download
                                        )

                                findViewById<MTextViewBold>(R.id.tv_media_game_download_click).text =
                                        getString(
                                                R.string.pause
                                        )

                                Utils.show(true, findViewById(R.id.pb_download_app))
                                Utils.show(true, findViewById(R.id.tv_media_game_download_percent))

                                checkPermission()

                            } else {
                                val errors = response.body()!!.getErrors()

                                Utils.showMessage(
                                        this@GameDetailActivity, errors.message.toString(), "",
                                        getString(R.string.ok)
                                )

                            }

                        }

                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Utils.showMessage(
                                this@GameDetailActivity, getString(R.string.server_error), "",
                                getString(R.string.ok)
                        )
                    }
                })

    }


    /**
     * Confirmation for a cash purchase. The yes button checks the price against the balance stored
     * by the last getWalletBalance response, then either shows loading and calls deductWallet or
     * shows the no-balance message. The dialog is dismissed either way.
     */
    fun showPurchaseDialog() {
        BottomDialog.Builder(this)
                .setContent(getString(R.string.wallet_message_dialog))
                .setNegativeText(getString(R.string.yes))
                .setNegativeTextColor(
                        ContextCompat.getColor(
                                this, ir.norsabex.lib.R.color
                                        .colorAccent
                        )
                )
                .setPositiveText(getString(R.string.skip))
                .autoDismiss(false)
                .setCancelable(false)
                .onNegative(object : BottomDialog.ButtonCallback {
                    override fun onClick(dialog: BottomDialog) {
                        // The balance is read with !! and toInt, so purchaseByType must already
                        // have stored a numeric balance. For example, price 5000 with balance
                        // "5000" passes because the comparison is <=.
                        if (gameDetail.price <= gameDetail.wallet!!
                                        .balance!!
                                        .toInt()
                        ) {
                            Utils.show(true, findViewById(R.id.pv_game_loading))
                            deductWallet()

                        } else {
                            Utils.showMessage(
                                    this@GameDetailActivity, getString(R.string.wallet_no_balance), "",
                                    getString(R.string.ok)
                            )
                        }
                        dialog.dismiss()
                    }
                }).onPositive(object : BottomDialog.ButtonCallback {
                    override fun onClick(dialog: BottomDialog) {
                        dialog.dismiss()
                    }
                })
                .show()

    }

    /**
     * Lets the user pick between paying in credit and paying in cash when both prices exist. The
     * layout is inflated with no parent and both price rows are filled before the dialog is built.
     */
    fun showPriceDialog() {
        val mView =
                (this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
                        as LayoutInflater
                        ).inflate(R.layout.dialog_price_type, null)

        // priceCredit is read with !!, so it must be non-null here; this dialog is reached only
        // when both prices are nonzero.
        mView.findViewById<MTextViewBold>(R.id.tv_price_credit)
                .setText(gameDetail.priceCredit!!.toString() + " " + getString(R.string.credit))

        mView.findViewById<MTextViewBold>(R.id.tv_price_cash)
                .setText(gameDetail.price.toString() + " " + getString(R.string.currency))

        // The positive text is empty and both buttons just dismiss, so a choice is made only by
        // tapping one of the two price rows.
        var dialog =
                BottomDialog.Builder(this@GameDetailActivity)
                        .setContent(getString(R.string.help))
                        .setCustomView(mView)
                        .setPositiveText("")
                        .setNegativeText(getString(R.string.cancel))
                        .setPositiveTextColor(
                                ContextCompat.getColor(
                                        this@GameDetailActivity, R.color
                                        .dialog_positive_text
                                )
                        )
                        .setNegativeTextColor(
                                ContextCompat.getColor(
                                        this@GameDetailActivity, R.color
                                        .dialog_negative_text
                                )
                        )
                        .autoDismiss(false)
                        .setCancelable(true)
                        .onNegative(object : BottomDialog.ButtonCallback {
                            override fun onClick(dialog: BottomDialog) {
                                dialog.dismiss()
                            }
                        })
                        .onPositive(object : BottomDialog.ButtonCallback {
                            override fun onClick(dialog: BottomDialog) {
                                dialog.dismiss()
                            }
                        })
                        .show()

        // The row listeners are attached after show and capture the returned dialog. Each tap
        // closes it and passes the matching PriceType name into purchaseByType.
        mView.findViewById<LinearLayout>(R.id.ll_price_credit).setOnClickListener {
            dialog.dismiss()
            purchaseByType(PriceType.price_credit.name)

        }

        mView.findViewById<LinearLayout>(R.id.ll_price_cash).setOnClickListener {
            dialog.dismiss()
            purchaseByType(PriceType.price.name)
        }

    }

    /**
     * Requests the storage write permission with a titled explanation. Only onFinish continues: it
     * sets the label to pause, shows the progress views and calls downloadGame. The close, deny
     * and grant callbacks leave the screen unchanged.
     */
    fun checkPermission() {
        val permissiions = ArrayList<PermissionItem>()

        permissiions.add(
                PermissionItem(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.storage_permission),
                        R.drawable.
                        ic_permission_storage
                )
        )

        MPermission.create(this)
                .title(getString(R.string.permission_title))
                .permissions(permissiions)
                .msg(getString(R.string.permission_message))
                .animStyle(R.style.PermissionAnim)
                .checkMutiPermission(object : PermissionCallback {
                    override fun onClose() {

                    }

                    override fun onFinish() {

                        findViewById<MTextViewBold>(R.id.tv_media_game_download_click)
                                .text = getString(R.string.pause)

                        Utils.show(true, findViewById(R.id.pb_download_app))
                        Utils.show(true, findViewById(R.id.tv_media_game_download_percent))

                        downloadGame()
                    }

                    override fun onDeny(permission: String, position: Int) {

                    }

                    override fun onGuarantee(permission: String, position: Int) {

                    }

                })

    }

    companion object {
        /**
         * Starts the screen with FLAG_ACTIVITY_NEW_TASK so a non-Activity context can launch it.
         * No extras are passed, so DataLoader's selectedGame must be set before calling this,
         * because onCreate reads the game from there.
         */
        fun start(context: Context) {
            val starter = Intent(context, GameDetailActivity::class.java)
            starter.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(starter)

        }
    }

}
