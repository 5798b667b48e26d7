/*
 * Displays one store package: it fetches the package's details by id and binds them into a banner,
 * a description, four horizontal product lists, stats, a price and a comment list, and it handles
 * buying the package from the wallet and rating it. Data flows from DataLoader's cached package in
 * onCreate to loadPackage, whose reply reaches the activity's own onResponse and then bindPackage,
 * which replaces packageData with the server copy. packageData is the shared state that every
 * click handler and callback reads. A purchase runs checkWalletBalance, then showPurchaseDialog or
 * showProductDialog, then payWithWallet, which recreates the activity on success. EventBus
 * messages and pull-to-refresh also trigger reloads.
 */
package ir.braderio.teentaak.View.Activity.Vitrin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.BookMoreAdapter
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.GameCommentAdapter
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.GameMoreAdapter
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.MusicMoreAdapter
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.VideoMoreAdapter
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Extention.showProductDialog
import ir.braderio.teentaak.Controller.Extention.showRatingDialog
import ir.braderio.teentaak.Model.ResponseData
import ir.braderio.teentaak.Model.catalog.ProductDetails
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.R
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MRatingBar
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RtlGrid
import ir.norsabex.lib.View.StatusBarUtil
import app.main.AppConfig
import app.main.ColorRes
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.settings.EventKeys
import app.model.types.VitrinType
import app.model.types.VitrinActivityType as RatingSource
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements Retrofit's Callback itself so loadPackage can pass this as the handler for the
 * package detail request, while the wallet requests use their own anonymous callbacks.
 */
class PackageActivity : AppCompatActivity(), Callback<JsonObject> {
    /**
     * One MoreAdapter per list: the comments and the four product sections. packageData starts
     * empty, is replaced by the cached package in onCreate and then by each bound server response.
     */
    private val commentAdapter = MoreAdapter()
    private val gameAdapter = MoreAdapter()
    private val videoAdapter = MoreAdapter()
    private val bookAdapter = MoreAdapter()
    private val musicAdapter = MoreAdapter()
    private var packageData = ProductDetails()

    companion object Starter {

        // Launches the activity with FLAG_ACTIVITY_NEW_TASK, so a non-activity context can start
        // it; no extras are passed, as the package comes from DataLoader's cache.
        fun start(context: Context) {
            val intent = Intent(context, PackageActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }

    }

    /**
     * Parses the "items" entry of the response data into ProductDetails and fills every view from
     * it. Banner, description, the four product lists, logs, logs.rate, userLog and comments must
     * all be non-null, since each is read with !!. packageData is overwritten here, so later
     * reloads and purchase calls use the id and price from this response.
     */
    private fun bindPackage(obj: JsonObject) {
        Utils.show(false, findViewById<View>(ViewIds.pvPackageLoading))
        packageData = ExpensiveObject.mGson.fromJson<ProductDetails>(
            obj.getData()["items"],
            ProductDetails::class.java
        )
        findViewById<MTextView>(ViewIds.tvVitrinHeaderTitle).text = packageData.title
        findViewById<AppCompatImageView>(ViewIds.imvBannerPackage).loadImage(
            this, packageData.banner!!, findViewById<ProgressView>(
                ViewIds.pvLoadingPicPackage
            )
        )
        findViewById<JustifiedTextView>(ViewIds.tvPackageDescription).text =
            packageData.description!!
        //game
        val gameList = packageData.gameProducts!!
        findViewById<RecyclerView>(ViewIds.rcPackageGame).layoutManager =
            RtlGrid(this, 1, RecyclerView.HORIZONTAL, false)
        gameAdapter.apply {
            register(
                RegisterItem(
                    LayoutIds.itemGameMore,
                    GameMoreAdapter::class.java
                )
            )
            startAnimPosition(1)
        }
        gameAdapter.loadData(gameList)
        gameAdapter.attachTo(findViewById(ViewIds.rcPackageGame))
        //video
        val videoList = packageData.videoProducts!!
        findViewById<RecyclerView>(ViewIds.rcPackageVideo).layoutManager =
            RtlGrid(this, 1, RecyclerView.HORIZONTAL, false)
        videoAdapter.apply {
            register(
                RegisterItem(
                    LayoutIds.itemVideoMore,
                    VideoMoreAdapter::class.java
                )
            )
            startAnimPosition(1)
        }
        videoAdapter.loadData(videoList)
        videoAdapter.attachTo(findViewById(ViewIds.rcPackageVideo))
        //book
        val bookList = packageData.bookProducts!!
        findViewById<RecyclerView>(ViewIds.rcPackageBook).layoutManager =
            RtlGrid(this, 1, RecyclerView.HORIZONTAL, false)
        bookAdapter.apply {
            register(
                RegisterItem(
                    LayoutIds.itemBookMore,
                    BookMoreAdapter::class.java
                )
            )
            startAnimPosition(1)
        }
        bookAdapter.loadData(bookList)
        bookAdapter.attachTo(findViewById(ViewIds.rcPackageBook))
        //music
        val musicList = packageData.musicProducts!!
        findViewById<RecyclerView>(ViewIds.rcPackageMusic).layoutManager =
            RtlGrid(this, 1, RecyclerView.HORIZONTAL, false)
        musicAdapter.apply {
            register(
                RegisterItem(
                    LayoutIds.itemMusicMore,
                    MusicMoreAdapter::class.java
                )
            )
            startAnimPosition(1)
        }
        musicAdapter.loadData(musicList)
        musicAdapter.attachTo(findViewById(ViewIds.rcPackageMusic))
        // A section's card is hidden when its list is empty and shown otherwise, so an empty game
        // list removes the whole game card rather than leaving a blank row.
        if (gameList.size == 0)
            Utils.show(false, findViewById<CardView>(ViewIds.cvPackageGame))
        else
            Utils.show(true, findViewById<CardView>(ViewIds.cvPackageGame))

        if (videoList.size == 0)
            Utils.show(false, findViewById<CardView>(ViewIds.cvPackageVideo))
        else
            Utils.show(true, findViewById<CardView>(ViewIds.cvPackageVideo))

        if (bookList.size == 0)
            Utils.show(false, findViewById<CardView>(ViewIds.cvPackageBook))
        else
            Utils.show(true, findViewById<CardView>(ViewIds.cvPackageBook))

        if (musicList.size == 0)
            Utils.show(false, findViewById<CardView>(ViewIds.cvPackageMusic))
        else
            Utils.show(true, findViewById<CardView>(ViewIds.cvPackageMusic))

        //product info
        findViewById<MTextViewBold>(ViewIds.tvMediaPackageCategory).text = packageData.category
        findViewById<MTextViewBold>(ViewIds.tvMediaPackageRating).text =
            packageData.logs!!.rate.toString()
        findViewById<MTextViewBold>(ViewIds.tvMediaPackageView).text =
            packageData.logs!!.view.toString()
        findViewById<MRatingBar>(ViewIds.rbMediaPackage).rating =
            packageData.logs!!.rate!!.toFloat()
        // A price of 0 shows the free string; any other value, for example 25000, shows as "25000
        // " followed by the currency string.
        if (packageData.price == 0) {
            findViewById<MTextView>(ViewIds.tvMediaPackagePrice).text =
                getString(StringIds.free)
        } else {
            findViewById<MTextView>(ViewIds.tvMediaPackagePrice).text =
                "${packageData.price} ${getString(StringIds.currency)}"
        }
        // The buy button and the price are hidden when the user already bought the package or it
        // is free. AppConfig.platformCode is set to "1" in that case and to "0" otherwise; it is a
        // global value other code can read.
        if (packageData.userLog!!.bought == true || (packageData.price != null && packageData.price == 0)) {
            Utils.show(false, findViewById<MTextView>(ViewIds.tvBuyPackage))
            Utils.show(false, findViewById<MTextView>(ViewIds.tvMediaPackagePrice))
            AppConfig.platformCode = "1"
        } else {
            Utils.show(true, findViewById<MTextView>(ViewIds.tvBuyPackage))
            Utils.show(true, findViewById<MTextView>(ViewIds.tvMediaPackagePrice))
            AppConfig.platformCode = "0"
        }

        //comment
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        // The comment adapter is cleared here rather than in loadPackage, so the old comments stay
        // visible until a new response is bound.
        commentAdapter.removeAllData()
        findViewById<RecyclerView>(ViewIds.rcMediaPackageComment).adapter = commentAdapter
        findViewById<RecyclerView>(ViewIds.rcMediaPackageComment).layoutManager = layoutManager
        commentAdapter.apply {
            register(
                RegisterItem(
                    LayoutIds.itemComment,
                    GameCommentAdapter::class.java
                )
            )
            startAnimPosition(1)
        }
        commentAdapter.loadData(packageData.comments!!)
        commentAdapter.attachTo(findViewById(ViewIds.rcMediaPackageComment))
    }

    /**
     * Asks the user to confirm paying from the wallet. The yes text sits on the negative button,
     * whose callback pays, and the skip text on the positive button, which only dismisses.
     * autoDismiss is off and the dialog cannot be cancelled, so each callback dismisses it itself.
     */
    fun showPurchaseDialog() {
        BottomDialog.Builder(this)
            .setContent(getString(StringIds.walletMessageDialog))
            .setNegativeText(getString(StringIds.yes))
            .setNegativeTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            .setPositiveText(getString(StringIds.skip))
            .autoDismiss(false)
            .setCancelable(false)
            .onNegative(object : BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {
                    // Pays only when the price fits the balance that checkWalletBalance just
                    // stored. For example, a price of 3000 with balance "5000" calls
                    // payWithWallet, while balance "2000" shows the no-balance message. The
                    // loading view shown here is switched off by payWithWallet's callbacks.
                    if (packageData.price!! <= packageData.wallet!!.balance!!.toInt()) {
                        Utils.show(true, findViewById<View>(ViewIds.pvPackageLoading))
                        payWithWallet()
                    } else
                        Utils.showMessage(
                            this@PackageActivity,
                            getString(StringIds.walletNoBalance), "",
                            getString(StringIds.ok)
                        )
                    dialog.dismiss()
                }
            })
            .onPositive(DismissCallback())
            .show()
    }

    /**
     * Fetches the current wallet balance before any purchase, shows loading until the reply
     * arrives, and stores the returned balance string into packageData.wallet, which must be
     * non-null.
     */
    fun checkWalletBalance() {
        Utils.show(true, findViewById<View>(ViewIds.pvPackageLoading))
        ApiClient.apiService.getWalletBalance().enqueue(object : Callback<JsonObject> {

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Utils.show(false, findViewById<View>(ViewIds.pvPackageLoading))
                Utils.showMessage(
                    this@PackageActivity,
                    getString(StringIds.server_error),
                    "",
                    getString(StringIds.ok)
                )
            }

            override fun onResponse(
                call: Call<JsonObject>,
                response: Response<JsonObject>
            ) {
                Utils.show(false, findViewById<View>(ViewIds.pvPackageLoading))
                if (response.isSuccessful && response.body() != null) {
                    // A status other than 1 means the server refused the request, and its error
                    // message is shown instead; a non-successful response or an empty body only
                    // switches loading off.
                    if (response.body()!!.parseCheck().status != 1) {
                        Utils.showMessage(
                            this@PackageActivity,
                            response.body()!!.getErrors().message.toString(),
                            "",
                            getString(StringIds.ok)
                        )
                    } else {
                        packageData.wallet!!.balance = response.body()!!.getData()["balance"]
                            .asString
                        // The balance is compared as text, so only the exact string "0" opens the
                        // product dialog for this package; any other balance leads to the wallet
                        // purchase dialog.
                        if (packageData.wallet!!.balance == "0") {
                            showProductDialog(
                                this@PackageActivity,
                                packageData.id!!,
                                VitrinType.vitrin_package.value!!
                            )
                        } else {
                            showPurchaseDialog()
                        }
                    }
                }
            }
        })
    }

    /**
     * Asks the server to take the package price from the wallet, using a body built by DataLoader
     * from the package id and the package vitrin type. On success, platformCode becomes "1" and
     * recreate() restarts the activity, which reruns onCreate and loads the package again so the
     * bought state is shown.
     */
    fun payWithWallet() {
        ApiClient.apiService
            .getWalletReduce(
                DataLoader.getInstance()
                    .buildWalletReduceBody(
                        packageData.id.toString(),
                        VitrinType.vitrin_package.value
                    )
            )
            .enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Utils.show(false, findViewById<View>(ViewIds.pvPackageLoading))
                    Utils.showMessage(
                        this@PackageActivity,
                        getString(StringIds.server_error),
                        "",
                        getString(StringIds.ok)
                    )
                }

                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    Utils.show(false, findViewById<View>(ViewIds.pvPackageLoading))
                    if (response.isSuccessful && response.body() != null) {
                        if (response.body()!!.parseCheck().status != 1) {
                            Utils.showMessage(
                                this@PackageActivity,
                                response.body()!!.getErrors().message.toString(),
                                "",
                                getString(StringIds.ok)
                            )
                        } else {
                            AppConfig.platformCode = "1"
                            recreate()
                        }
                    }
                }
            })
    }

    /**
     * Button callback that only dismisses its dialog; it serves as the skip button of the purchase
     * dialog.
     */
    class DismissCallback internal constructor() : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    /**
     * Clears the four product adapters, shows loading and requests the package details; this
     * activity's own onResponse or onFailure handles the reply. packageData.id must be set, so the
     * cached package has to be read before the first call.
     */
    fun loadPackage() {
        gameAdapter.removeAllData()
        videoAdapter.removeAllData()
        bookAdapter.removeAllData()
        musicAdapter.removeAllData()
        Utils.show(true, findViewById<View>(ViewIds.pvPackageLoading))
        ApiClient.apiService.getVitrinPackageDetail(packageData.id!!).enqueue(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    private fun readIntentExtras() {
        intent?.apply {
            extras?.apply {

            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        readIntentExtras()
        getWindow().decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityPackage)
        // The package to show comes from DataLoader's cachedPackage, not from the intent, so it
        // must be set before start is called; loadPackage below reads its id.
        packageData =
            DataLoader.getInstance().cachedPackage
        val bgColor: Int = getResources().getColor(ColorRes.statusBar)
        StatusBarUtil.setColor(
            this, bgColor,
            0
        )
        StatusBarUtil.setLightMode(this)
        findViewById<AppCompatImageView>(ViewIds.imvBack).setOnClickListener {
            this.finish()
        }
        Utils.show(false, findViewById<AppCompatImageView>(ViewIds.imvVitrinShare))


        findViewById<SwipeRefreshLayout>(ViewIds.refreshPackage).setOnRefreshListener {
            // This is reset to false once the request completes, whether or not it succeeds.
            findViewById<SwipeRefreshLayout>(ViewIds.refreshPackage).isRefreshing = true
            loadPackage()

        }
        loadPackage()

        // The buy button starts the purchase flow by first fetching a fresh wallet balance.
        findViewById<MTextView>(ViewIds.tvBuyPackage).setOnClickListener {
            checkWalletBalance()
        }

        findViewById<LinearLayout>(ViewIds.llRatePackage).setOnClickListener {

            // Rating is refused only when bought is exactly false and the package is not free.
            // Bought false with price 5000 shows the message, bought false with price 0 opens the
            // rating dialog, and a null bought also opens it.
            if (packageData.userLog!!.bought == false && (packageData.price == null || packageData.price != 0)) {
                Utils.showMessage(
                    this,
                    getString(StringIds.doNotSubmitComment),
                    "",
                    getString(StringIds.ok)
                )
                return@setOnClickListener
            } else showRatingDialog(
                this,
                packageData.id.toString(),
                RatingSource.packageActivity.name
            )
        }
    }

    /**
     * Registering in onResume and unregistering in onPause keeps the two calls paired, so the
     * activity receives events only while in the foreground and is not registered twice.
     */
    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Handles ResponseData posted to EventBus, delivered on the main thread. A message containing
     * the showLoading key shows loading; one containing hideLoading hides it and reloads the
     * package. showLoading is tested first, so a message with both keys only shows loading.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ResponseData) {
        when {
            event.message?.contains(EventKeys.instance.showLoading) == true ->
                Utils.show(true, findViewById<View>(ViewIds.pvPackageLoading))
            event.message?.contains(EventKeys.instance.hideLoading) == true -> {
                Utils.show(false, findViewById<View>(ViewIds.pvPackageLoading))
                loadPackage()
            }
        }
    }

    /**
     * Handles a network failure of the package request started by loadPackage: it switches loading
     * and the refresh indicator off and shows the server error.
     */
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Utils.show(false, findViewById<View>(ViewIds.pvPackageLoading))
        findViewById<SwipeRefreshLayout>(ViewIds.refreshPackage).isRefreshing = false
        Utils.showMessage(
            this,
            getString(StringIds.server_error),
            "",
            getString(StringIds.ok)
        )
    }

    /**
     * Handles the package detail reply; loading and the refresh indicator are switched off before
     * the body is checked. Any exception thrown while checking or binding is caught and ignored,
     * so bindPackage may have filled only some views by then.
     */
    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        Utils.show(false, findViewById<View>(ViewIds.pvPackageLoading))
        findViewById<SwipeRefreshLayout>(ViewIds.refreshPackage).isRefreshing = false
        if (response.isSuccessful && response.body() != null) {
            try {
                findViewById<SwipeRefreshLayout>(ViewIds.refreshPackage).isRefreshing =
                    false
                if (response.body()!!.parseCheck().status != 1) {
                    Utils.showMessage(
                        this,
                        response.body()!!.getErrors().message.toString(),
                        "",
                        getString(StringIds.ok)
                    )
                } else {
                    bindPackage(response.body()!!)
                }
            } catch (ex: Exception) {
            }
        }
    }
}
