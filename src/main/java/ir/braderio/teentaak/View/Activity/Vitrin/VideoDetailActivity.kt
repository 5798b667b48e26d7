/*
 * Shows one video's details with purchase, bookmark, download and playback. onCreate takes the
 * selected Video from DataLoader and calls loadVideoDetail. Its success replaces videoDetail and
 * videoItems and calls bindVideoDetail, which fills the header, tags and tabs and sets the play
 * button text. The click handler reads that text as the action: buy, offline play or stream.
 * Downloads run in a DownloadTask given an AES/CTR cipher in encrypt mode. onDestroy cancels the
 * task and deletes the stored file when a download started but did not finish. While resumed the
 * activity is registered on the default EventBus, and a hide-loading event rebinds the screen.
 */
package ir.braderio.teentaak.View.Activity.Vitrin

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.TabPagerAdapter
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.TagAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Extention.BottomDialogHelper
import ir.braderio.teentaak.Controller.Extention.checkStoragePermission
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Controller.Http.ArvanApiClient as ApiProviderAlt
import ir.braderio.teentaak.Controller.Service.DownloadTask
import ir.braderio.teentaak.Model.ResponseData
import ir.braderio.teentaak.Model.catalog.Video
import ir.braderio.teentaak.Model.catalog.VideoWrapper
import ir.braderio.teentaak.View.Activity.VideoPlayerActivity
import ir.braderio.teentaak.View.Fragment.Content.Market.VideoDetailFragment
import ir.braderio.teentaak.View.Fragment.Content.Market.ProductComment.ProductCommentFragment
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.R
import ir.norsabex.lib.Utils
import ir.norsabex.lib.Permission.PermissionCallback
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RoundProgress.RoundCornerProgressBar
import ir.norsabex.lib.View.RtlGrid
import ir.norsabex.lib.View.RtlTabLayout
import ir.norsabex.lib.View.ScaleImageView
import ir.norsabex.lib.View.StatusBarUtil
import app.main.AppConfig
import app.main.ColorRes
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.model.types.VideoProvider as MediaSource
import app.model.types.VitrinType
import app.model.types.PriceType
import app.navigation.support.ErrorFragment
import app.settings.EventKeys
import app.settings.getVideoFile
import app.util.FragmentNavigator
import java.io.File
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VideoDetailActivity : AppCompatActivity() {
    /**
     * Set true when a download completes or bindVideoDetail finds a local copy, and cleared by
     * setDownloading(false) on failures. onDestroy deletes the stored file only when a download
     * started and this is false.
     */
    private var downloadDone = false
    /**
     * Decrypt-mode AES/CTR instance prepared in downloadVideo from the stored key and the iv
     * below; the download itself is handed a separate encrypt-mode instance.
     */
    private var cipher: Cipher? = null
    private var secretKey: SecretKeySpec? = null
    private var iv: IvParameterSpec? = null
    /**
     * Shows videoDetail.tags; bindVideoDetail empties and refills it on each bind.
     */
    private val tagAdapter = MoreAdapter()
    /**
     * Holds the two tab titles that initTabs passes to TabPagerAdapter; it is cleared before each
     * fill, so repeated binds do not add tabs.
     */
    private val tags = ArrayList<String>()
    /**
     * Starts as the selected item from DataLoader and is replaced by the full item in
     * loadVideoDetail.
     */
    private var videoDetail = Video()
    /**
     * The whole data object of the detail response, passed to the info tab.
     */
    private var videoItems = VideoWrapper()
    /**
     * Target of the current download. It stays null until downloadVideo runs, which makes
     * isDownloaded return false.
     */
    private var downloadFile: File? = null
    /**
     * Made without arguments so onCreate and onDestroy can call cancel before any real download;
     * downloadVideo replaces it.
     */
    private var downloadTask = DownloadTask()
    /**
     * Set just before execute; onDestroy deletes a stored file only when this is true and
     * downloadDone is false.
     */
    private var downloadStarted = false

    /**
     * The guid handed to playDirect for streaming.
     */
    var mediaLink = ""
    /**
     * Suffix for the downloaded file and the built stream URL; the alternate link lookup replaces
     * it with the suffix of the URL it receives.
     */
    private var extension = ".mp4"
    /**
     * Download or stream URL, built by the play click, the permission callback or the alternate
     * link lookup.
     */
    private var playUrl = ""
    /**
     * Mirrors the bookmark icon; toggleBookmark changes it only after the server accepts.
     */
    private var isBookmarked=false
    private var mediaAdapter: TabPagerAdapter? = null

    /**
     * Page 0 is the comments fragment and page 1 the info fragment, both built from videoDetail,
     * so this must run after loadVideoDetail fills it. Failures are only logged.
     */
    private fun initTabs() {
        try {


            var tabs = listOf(
                getString(StringIds.comments), getString(StringIds.info)

            )


            // Cleared first, because bindVideoDetail, and this method with it, runs again on every
            // hide-loading event.
            tags.clear()
            tags.addAll(tabs)
            var fragments = ArrayList<BaseFragment>()
            for (tab in tags.indices) {
                when (tab) {

                    0 -> {

                        fragments.add(ProductCommentFragment.newInstance(videoDetail))

                    }
                    1 -> {
                        fragments.add(VideoDetailFragment.newInstance(videoDetail, videoItems))

                    }

                }


            }
            mediaAdapter = TabPagerAdapter(
                supportFragmentManager,
                fragments, tags

            )

            // An offscreen limit equal to the count keeps both pages alive. Setting currentItem to
            // the count selects page 1, because ViewPager clamps the index to count - 1.
            findViewById<ViewPager>(ViewIds.viewPager).offscreenPageLimit = mediaAdapter!!.count
            findViewById<ViewPager>(ViewIds.viewPager).adapter = mediaAdapter
            findViewById<ViewPager>(ViewIds.viewPager).currentItem = (mediaAdapter!!.count)
            findViewById<RtlTabLayout>(ViewIds.tab_layout).setupWithViewPager(findViewById<ViewPager>(ViewIds.viewPager))
            findViewById<RtlTabLayout>(ViewIds.tab_layout).setTabMode(TabLayout.MODE_FIXED)
            // Titles are set after setupWithViewPager, since that call recreates the tabs from the
            // adapter.
            for (i in 0 until findViewById<RtlTabLayout>(ViewIds.tab_layout).getTabCount()) {
                findViewById<RtlTabLayout>(ViewIds.tab_layout).getTabAt(i)!!.text = mediaAdapter!!.getTabTitle(i)
            }

            findViewById<RtlTabLayout>(ViewIds.tab_layout).addOnTabSelectedListener(TabChangeListener())
            findViewById<ViewPager>(ViewIds.viewPager).addOnPageChangeListener(PageChangeListener())

        } catch (er: Exception) {
            er.printStackTrace()
        }
    }

    /**
     * Shows points and price in a custom sheet. Each row dismisses the sheet and calls purchase
     * with its PriceType name, which picks the matching branch there.
     */
    fun showPriceDialog() {
        val inflater1 = this.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val dialogLayout = inflater1.inflate(LayoutIds.dialog_price, null)

        // priceCredit!! throws when the item has no credit price.
        dialogLayout.findViewById<MTextViewBold>(ViewIds.tv_dialog_point).text =
            "${videoDetail.priceCredit!!} ${getString(StringIds.point)}"
        dialogLayout.findViewById<MTextViewBold>(ViewIds.tv_dialog_price).text =
            "${videoDetail!!.price} ${getString(StringIds.currency)}"

        val dialog = BottomDialog.Builder(this)
            .setContent(getString(StringIds.help))
            .setCustomView(dialogLayout)
            .setPositiveText("")
            .setNegativeText(getString(StringIds.cancel))
            .setPositiveTextColor(ContextCompat.getColor(this, ColorRes.dialog_positive))
            .setNegativeTextColor(ContextCompat.getColor(this, ColorRes.dialog_negative))
            .autoDismiss(false)
            .setCancelable(true)
            .onNegative(SecondDismissCallback())
            .onPositive(ThirdDismissCallback())
            .show()
        dialogLayout.findViewById<LinearLayout>(ViewIds.ll_pay_credit).setOnClickListener {
            dialog.dismiss()
            purchase( PriceType.price_credit.name)
        }

        dialogLayout.findViewById<LinearLayout>(ViewIds.ll_pay_price).setOnClickListener {
            dialog.dismiss()
            purchase(PriceType.price.name)
        }


    }

    /**
     * Reports a finished download with status "1". Status 1 switches the play button to offline
     * play, which the click handler maps to playSecure; another status shows the server message. A
     * network failure calls setDownloading(false) and shows the server error.
     */
    fun requestDownloadVideo(id: String) {
        val media_id =
            RequestBody.create(MultipartBody.FORM, id)
        val download_status =
            RequestBody.create(MultipartBody.FORM, "1")

        val service =
            ApiProvider.ApiClient.getApiService()
        service.downloadVitrinVideo(
            media_id, download_status
        ).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                setDownloading(false)
                Utils.showMessage(this@VideoDetailActivity, getString(StringIds.server_error), "", getString(StringIds.ok))
            }

            override fun onResponse(
                call: Call<JsonObject>,
                response: Response<JsonObject>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    if (response.body()!!.parseCheck().status == 1) {
                        findViewById<MTextViewBold>(ViewIds.btn_video_play).text = getString(StringIds.offline_play)

                    } else {
                        Utils.showMessage(
                            this@VideoDetailActivity,
                            response.body()!!.getErrors().message.toString(),
                            "",
                            getString(StringIds.ok)
                        )

                    }
                }
            }
        })
    }

    /**
     * Names the file title plus extension inside AppConfig.videosDir and prepares the cipher
     * fields. It returns if that file already exists and is non-empty. Otherwise it starts a
     * DownloadTask for downloadLink with an encrypting cipher, and the task's listener updates the
     * bar and label, marks completion and reports errors.
     */
    fun downloadVideo(downloadLink: String, extension: String) {
        downloadFile =
            File(AppConfig.videosDir, videoDetail.title + extension)

        // Both ciphers use AES/CTR with the stored key and a zero IV
        val iv1 = ByteArray(16)
        // key!! throws when DataLoader has no key.
        val key: String? = DataLoader.getInstance().getKey()
        // The key's UTF-8 bytes are the AES key, so they must be 16, 24 or 32 bytes long. Other
        // lengths make init throw, which the catches below only log.
        val secretKeyBytes: ByteArray = key!!.toByteArray(Charsets.UTF_8)
        secretKey = SecretKeySpec(secretKeyBytes, "AES")
        iv = IvParameterSpec(iv1)
        try {
            cipher = Cipher.getInstance("AES/CTR/NoPadding")
            cipher!!.init(Cipher.DECRYPT_MODE, secretKey, iv)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The check comes after the cipher fields are set, so a call for an existing file still
        // prepares them.
        if (isDownloaded()) {
            return
        }

        try {
            // A separate encrypt-mode instance is handed to the task; the field keeps the
            // decrypt-mode one.
            val cipher = Cipher.getInstance("AES/CTR/NoPadding")
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv)
            downloadTask =
                DownloadTask(
                    downloadLink, downloadFile, cipher
                )

            downloadTask.setListener(object : DownloadTask.DownloadListener {
                override fun onProgress(progress: Int) {
                    // Posted with runOnUiThread so the views are touched on the main thread
                    // whatever thread the task reports from. Example: 40 sets the bar to 40 and
                    // the label to the downloading text, a newline and "%40".
                    runOnUiThread {
                        findViewById<RoundCornerProgressBar>(ViewIds.pb_download_video).progress =
                            progress.toFloat()
                        findViewById<RoundCornerProgressBar>(ViewIds.pb_download_video).setProgressColor(
                            resources
                                .getColor(
                                    ColorRes.download_progress
                                )
                        )
                        findViewById<MTextView>(ViewIds.tv_media_video_download_click).text =
                            getString(StringIds.downloading) + "\n" + "%" + progress.toString()
                    }
                }

                override fun onComplete(file: Uri) {
                    // Marked done before reporting, so onDestroy keeps the file.
                    setDownloading(true)
                    // Tells the server, which on status 1 switches the button to offline play.
                    requestDownloadVideo(videoDetail.id!!)
                    Utils.show(false, findViewById<RelativeLayout>(ViewIds.rl_media_video_download_click))
                    Utils.show(false, findViewById<RoundCornerProgressBar>(ViewIds.pb_download_video))
                }

                // Clears downloadDone, so onDestroy removes the partial file.
                override fun onError(error: String, code: Int) {
                    setDownloading(false)
                    Utils.showMessage(this@VideoDetailActivity, getString(StringIds.downloaded_error), "", getString(StringIds.ok))
                }
            })

            // Set before execute, so even a task cancelled right away counts as started in
            // onDestroy.
            downloadStarted = true
            downloadTask.execute()


        } catch (ex: Exception) {
            ex.printStackTrace()
            // A failure while creating or starting the task leaves downloadDone false.
            downloadDone = false
        }
    }


    fun setDownloading(done: Boolean) {
        downloadDone = done
    }

    /**
     * Asks the alternate service (ApiProviderAlt) for the video with a token and an expiry time
     * from Utils. On "complete", the suffix after the last dot of video_url becomes extension, and
     * the URL is kept in playUrl and downloaded. Example: a URL ending "/clip.mp4" gives ".mp4".
     * Any other status shows the provider error.
     */
    fun requestAbrArvanLink() {
        val service =
            ApiProviderAlt.apiService
        service.getAbrArvanLink(
            Utils.getAbrArvanToken(AppConfig.ApiConfig.getConfig()),
            videoDetail.link!!.id!!, Utils.getAbrArvanExpireTime()
        ).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Utils.showMessage(this@VideoDetailActivity, getString(StringIds.server_error), "", getString(StringIds.ok))
            }

            override fun onResponse(
                call: Call<JsonObject>,
                response: Response<JsonObject>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    if (response.body()!!.getData()!!.get("status").asString == "complete") {
                        val hlsLink = response.body()!!.getData()!!.get("hls_playlist").asString
                        val videoUrl = response.body()!!.getData()!!.get("video_url").asString
                        extension =
                            videoUrl.substring(videoUrl.lastIndexOf("."))
                        playUrl = videoUrl

                        downloadVideo(playUrl, extension)
                    } else {
                        Utils.showMessage(this@VideoDetailActivity, getString(StringIds.abr_arvan_error), "", getString(StringIds.ok))

                    }
                }
            }
        })
    }

    /**
     * Shows the loading view and loads the full item for videoDetail.id. A network failure shows
     * ErrorFragment in the container with a retry that calls this again, and a parse or bind
     * exception is handled the same way. A non-1 status shows the server message.
     */
    fun loadVideoDetail() {
        Utils.show(true, findViewById<View>(ViewIds.pv_video_detail_loading))
        val service =
            ApiProvider.ApiClient.getApiService()
        service.getVitrinVideoDetail(videoDetail.id!!).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                ErrorFragment.show(
                    ViewIds.container,
                    this@VideoDetailActivity,
                    getString(StringIds.connection_error_message)
                ) { loadVideoDetail() }

            }

            override fun onResponse(
                call: Call<JsonObject>,
                response: Response<JsonObject>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    try {
                        Utils.show(false, findViewById<View>(ViewIds.pv_video_detail_loading))

                        if (response.body()!!.parseCheck().status == 1) {
                            Utils.show(false, findViewById<View>(ViewIds.pv_video_detail_loading))

                            // items becomes the Video, and the whole data object becomes the
                            // VideoWrapper handed to the info tab.
                            val jsonItems = response.body()!!.getData()!!.asJsonObject
                            val jsonObject = jsonItems.get("items").asJsonObject
                            videoDetail = ExpensiveObject.mGson.fromJson(
                                jsonObject, Video::class.java
                            )
                            videoItems = ExpensiveObject.mGson.fromJson(
                                response.body()!!.getData(),VideoWrapper::class.java
                            )

                            // Called only after both fields are replaced, since binding and the
                            // tabs read them.
                            bindVideoDetail()
                        } else {

                            Utils.showMessage(
                                this@VideoDetailActivity,
                                response.body()!!.getErrors().message.toString(),
                                "",
                                getString(StringIds.ok)
                            )
                        }


                    } catch (e: Exception) {
                        e.printStackTrace()
                        Utils.show(false, findViewById<View>(ViewIds.pv_video_detail_loading))
                        ErrorFragment.show(
                            ViewIds.container,
                            this@VideoDetailActivity,
                            getString(StringIds.connection_error_message)
                        ) { loadVideoDetail() }
                    }

                }
            }
        })
    }

     /**
      * type "" comes from the buy label: a nonzero price checks the wallet balance, and a zero
      * price offers the credit purchase. The PriceType names come from showPriceDialog and go
      * straight to those paths.
      */
     fun purchase(type: String = "") {
        if (type == "") {
            if (videoDetail.price != 0) {
                ApiProvider.ApiClient.getApiService().getWalletBalance()
                    .enqueue(object : Callback<JsonObject?> {
                        override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                            Utils.showMessage(this@VideoDetailActivity, getString(StringIds.server_error), "", getString(StringIds.ok))
                        }

                        override fun onResponse(
                            call: Call<JsonObject?>,
                            response: Response<JsonObject?>
                        ) {
                            // Hidden before the result is checked, so each delivered response
                            // clears the spinner.
                            Utils.show(false, findViewById<View>(ViewIds.pv_video_detail_loading))
                            if (response.isSuccessful && response.body() != null) {
                                if (response.body()!!.parseCheck().status == 1) {
                                    // Cached on videoDetail.wallet for the second comparison in
                                    // showWalletDialog.
                                    videoDetail.wallet!!.balance =
                                        response.body()!!.getData()!!.get("balance").asString
                                    // The wallet dialog opens only when the balance covers the
                                    // price and is not 0. Example: price 3000 with balance "5000"
                                    // opens it; "2000" or "0" opens BottomDialogHelper's product
                                    // dialog for the id. The balance must parse as an Int.
                                    if (videoDetail.price <= response.body()!!.getData()!!.get("balance").asString.toInt()
                                        && response.body()!!.getData()!!.get("balance")
                                            .asString
                                            .toInt() != 0
                                    ) {
                                        showWalletDialog()
                                    } else {
                                        BottomDialogHelper.showProductDialog(
                                            this@VideoDetailActivity,
                                            videoDetail!!.id!!, VitrinType.vitrin_video.value!!

                                        )
                                    }
                                } else {
                                    Utils.showMessage(
                                        this@VideoDetailActivity,
                                        response.body()!!.getErrors().message.toString(),
                                        "",
                                        getString(StringIds.ok)
                                    )
                                }
                            }
                        }
                    })
            } else {


                // Confirms spending credit. yes is the negative button and starts buyByPoint; skip
                // only dismisses the dialog.
                val dialog = BottomDialog.Builder(this)
                    .setContent(getString(StringIds.wallet_message_dialog))
                    .setNegativeText(getString(StringIds.yes))
                    .setNegativeTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.colorAccent
                        )
                    )
                    .setPositiveText(getString(StringIds.skip))
                    .autoDismiss(false)
                    .setCancelable(false)
                    .onNegative(object : BottomDialog.ButtonCallback {
                        override fun onClick(dialog: BottomDialog) {
                            // The body comes from createBuyBody: the id, the vitrin_video type
                            // value and an empty third field.
                            ApiProvider.ApiClient.getApiService().buyByPoint(
                                DataLoader.getInstance().createBuyBody(
                                    videoDetail!!.id.toString(),
                                    VitrinType.vitrin_video.value,
                                    ""
                                )
                            )
                                .enqueue(object : Callback<JsonObject?> {
                                    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                                        Utils.showMessage(this@VideoDetailActivity, getString(StringIds.server_error), "", getString(StringIds.ok))
                                    }

                                    override fun onResponse(
                                        call: Call<JsonObject?>,
                                        response: Response<JsonObject?>
                                    ) {
                                        // The dialog is dismissed when the result arrives rather
                                        // than on tap, since autoDismiss is false.
                                        dialog.dismiss()
                                        if (response.isSuccessful && response.body() != null) {
                                            if (response.body()!!.parseCheck().status == 1) {
                                                // On success the button shows the show-video label,
                                                // so the next tap streams, and the download area
                                                // appears.
                                                findViewById<MTextViewBold>(ViewIds.btn_video_play).setText(StringIds.show_video)

                                                Utils.show(
                                                    true,
                                                    findViewById<RelativeLayout>(ViewIds.rl_media_video_download_click)
                                                )

                                            } else {
                                                Utils.showMessage(
                                                    this@VideoDetailActivity,
                                                    response.body()!!.getErrors()
                                                        .message.toString(),
                                                    "",
                                                    getString(StringIds.ok)
                                                )
                                            }
                                        }
                                    }
                                })

                        }
                    })
                    .onPositive(FourthDismissCallback())
                    .show()

            }
        }else  if (type==PriceType.price.name){
            // The same balance check as the zero-type path, without first looking at
            // videoDetail.price.
            ApiProvider.ApiClient.getApiService().getWalletBalance()
                .enqueue(object : Callback<JsonObject?> {
                    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                        Utils.showMessage(this@VideoDetailActivity, getString(StringIds.server_error), "", getString(StringIds.ok))
                    }

                    override fun onResponse(
                        call: Call<JsonObject?>,
                        response: Response<JsonObject?>
                    ) {
                        Utils.show(false, findViewById<View>(ViewIds.pv_video_detail_loading))
                        if (response.isSuccessful && response.body() != null) {
                            if (response.body()!!.parseCheck().status == 1) {
                                videoDetail.wallet!!.balance =
                                    response.body()!!.getData()!!.get("balance").asString
                                if (videoDetail.price <= response.body()!!.getData()!!.get("balance").asString.toInt()
                                    && response.body()!!.getData()!!.get("balance")
                                        .asString
                                        .toInt() != 0
                                ) {
                                    showWalletDialog()
                                } else {
                                    BottomDialogHelper.showProductDialog(
                                        this@VideoDetailActivity,
                                        videoDetail!!.id!!, VitrinType.vitrin_video.value

                                    )
                                }
                            } else {
                                Utils.showMessage(
                                    this@VideoDetailActivity,
                                    response.body()!!.getErrors().message.toString(),
                                    "",
                                    getString(StringIds.ok)
                                )
                            }
                        }
                    }
                })
        }else  if (type==PriceType.price_credit.name){
            // The same credit confirmation as the zero-price path.
            val dialog = BottomDialog.Builder(this)
                .setContent(getString(StringIds.wallet_message_dialog))
                .setNegativeText(getString(StringIds.yes))
                .setNegativeTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.colorAccent
                    )
                )
                .setPositiveText(getString(StringIds.skip))
                .autoDismiss(false)
                .setCancelable(false)
                .onNegative(object : BottomDialog.ButtonCallback {
                    override fun onClick(dialog: BottomDialog) {

                        ApiProvider.ApiClient.getApiService().buyByPoint(
                            DataLoader.getInstance().createBuyBody(
                                videoDetail!!.id.toString(),
                                VitrinType.vitrin_video.value.toString(),
                                ""
                            )
                        )
                            .enqueue(object : Callback<JsonObject?> {
                                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                                    Utils.showMessage(this@VideoDetailActivity, getString(StringIds.server_error), "", getString(StringIds.ok))
                                }

                                override fun onResponse(
                                    call: Call<JsonObject?>,
                                    response: Response<JsonObject?>
                                ) {
                                    dialog.dismiss()
                                    if (response.isSuccessful && response.body() != null) {
                                        if (response.body()!!.parseCheck().status == 1) {
                                            findViewById<MTextViewBold>(ViewIds.btn_video_play).setText(StringIds.show_video)

                                            Utils.show(
                                                true,
                                                findViewById<RelativeLayout>(ViewIds.rl_media_video_download_click)
                                            )

                                        } else {
                                            Utils.showMessage(
                                                this@VideoDetailActivity,
                                                response.body()!!.getErrors()
                                                    .message.toString(),
                                                "",
                                                getString(StringIds.ok)
                                            )
                                        }
                                    }
                                }
                            })

                    }
                })
                .onPositive(FifthDismissCallback())
                .show()

        }
    }

    /**
     * Charges the wallet for the video. On status 1 it updates the button and download area,
     * launches the player with guid and recreates the activity, so on return the screen reloads
     * from the server.
     */
    fun payWithWallet() {
        ApiProvider.ApiClient.getApiService().getWalletReduce(
            DataLoader.getInstance().createReduceBody(
                videoDetail!!.id.toString(),
                VitrinType.vitrin_video.value.toString()
            ),

            )
            .enqueue(object : Callback<JsonObject?> {
                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    Utils.showMessage(
                        this@VideoDetailActivity,
                        getString(StringIds.server_error),
                        "",
                        getString(StringIds.ok)
                    )
                }

                override fun onResponse(
                    call: Call<JsonObject?>,
                    response: Response<JsonObject?>
                ) {
                    if (response.isSuccessful && response.body() != null) {
                        Utils.show(false, findViewById<View>(ViewIds.pv_video_detail_loading))

                        if (response.body()!!
                                .parseCheck().status == 1
                        ) {
                            findViewById<MTextViewBold>(ViewIds.btn_video_play).text =
                                getString(StringIds.show_video)

                            Utils.show(
                                true,
                                findViewById<RelativeLayout>(ViewIds.rl_media_video_download_click)
                            )
                            // guid, or an empty string when it is null.
                            mediaLink = videoDetail!!.guid ?: ""

                            playDirect(mediaLink)

                            recreate()
                        } else {
                            Utils.showMessage(
                                this@VideoDetailActivity,
                                response.body()!!
                                    .getErrors().message.toString(),
                                "",
                                getString(StringIds.ok)
                            )
                        }
                    }
                }
            })
    }

    /**
     * False when no download file has been set yet, when it is missing, or when it is empty.
     */
    fun isDownloaded(): Boolean {
        val file = downloadFile
        return file != null && file.exists() && file.length() > 0
    }

    /**
     * Runs after loadVideoDetail and again for every hide-loading event, so each step resets the
     * view it touches. In order it writes the header and share, tags and tabs, the play button
     * label, the price label and the bookmark icon. The local-copy and purchase checks come last
     * and can replace the label with offline play or hide the play button.
     */
    fun bindVideoDetail() {
        Utils.show(true, findViewById<AppCompatImageView>(ViewIds.imv_vitrin_share))
        Utils.show(false, findViewById<MTextView>(ViewIds.tv_vitrin_header_title))
        findViewById<AppCompatImageView>(ViewIds.imv_vitrin_share).setOnClickListener {

            AgeFormatter.shareContent(
                this@VideoDetailActivity,
                0,"",
                videoDetail!!.id!!,
                VitrinType.vitrin_video.value!!,""
            )

        }
        findViewById<MTextViewBold>(ViewIds.tv_title_video).text = videoDetail.title
        findViewById<MTextView>(ViewIds.tv_media_video_category).text = videoDetail.category
        // thumbnail!! throws when the item has no thumbnail.
        findViewById<ScaleImageView>(ViewIds.imv_thumbnail_video).loadImage(this, videoDetail.thumbnail!!, findViewById<ProgressView>(ViewIds.pv_loading_pic_video))
        videoDetail.settings?.thumbnail?.gradient?.applyBackground(
            findViewById<ImageView>(ViewIds.imvThumbnailVideo)
        )
        findViewById<MTextView>(ViewIds.tv_point_video).text = videoDetail.logs!!.rate!!.toString()
        findViewById<MTextView>(ViewIds.tv_vitrin_header_title).text = videoDetail.title
        // Emptied first because a rebind reuses the same adapter.
        tagAdapter.removeAllData()
        findViewById<RecyclerView>(ViewIds.rc_media_video_tag).adapter = tagAdapter
        findViewById<RecyclerView>(ViewIds.rc_media_video_tag).layoutManager =
            RtlGrid(this, 1, 0, false)
        tagAdapter.register(RegisterItem(LayoutIds.item_tag, TagAdapter::class.java))
        tagAdapter.startAnimPosition(1)
        // tags!! throws when the server omits tags.
        val data = videoDetail.tags!!
        tagAdapter.loadData(data)
        tagAdapter.attachTo(findViewById<RecyclerView>(ViewIds.rc_media_video_tag))
        // The category row shows only when there is at least one tag; an empty list hides it.
        Utils.show(
            data.size
                    > 0, findViewById<LinearLayout>(ViewIds.ll_video_category)
        )

        initTabs()
        // Examples: not bought with price 3000 shows buy and hides the download area. Not bought
        // with both prices 0 shows show video. Not bought with price 0 and credit 20 shows buy.
        // Bought, or a null bought, shows show video.
        if (videoDetail!!.userLog!!.bought == false && videoDetail.price != 0) {
            findViewById<MTextViewBold>(ViewIds.btn_video_play).text = getString(StringIds.buy)
            Utils.show(false, findViewById<RelativeLayout>(ViewIds.rl_media_video_download_click))
        } else if (videoDetail.userLog!!.bought == false && videoDetail.priceCredit == 0) {
            findViewById<MTextViewBold>(ViewIds.btn_video_play).setText(StringIds.show_video)


        } else {
            if (videoDetail.userLog!!.bought == false) {
                findViewById<MTextViewBold>(ViewIds.btn_video_play).text = getString(StringIds.buy)
                Utils.show(false, findViewById<RelativeLayout>(ViewIds.rl_media_video_download_click))
            } else {
                findViewById<MTextViewBold>(ViewIds.btn_video_play).setText(StringIds.show_video)
            }
        }

        // Examples: both 0 shows free; price 3000 shows it with the currency label; price 0 and
        // credit 20 shows the points label with the gift icon.
        if (videoDetail.priceCredit == 0 && videoDetail.price == 0) {
            findViewById<MTextViewBold>(ViewIds.tv_price_video).text = getString(StringIds.free)
        } else if (videoDetail.price != 0) {
            findViewById<MTextViewBold>(ViewIds.tv_price_video).text =
                "${videoDetail!!.price} ${getString(StringIds.currency)}"
        } else if (videoDetail.priceCredit != 0) {
            Utils.show(true, findViewById<AppCompatImageView>(ViewIds.ic_gift_video))
            findViewById<MTextViewBold>(ViewIds.tv_price_video).text =
                "${videoDetail!!.priceCredit} ${getString(StringIds.point)}"
        }
        // Dispatches on the button text. buy starts purchase. offline play asks for storage
        // permission and then plays the stored file by title. Any other text streams guid through
        // playDirect.
        findViewById<MTextViewBold>(ViewIds.btn_video_play).setOnClickListener {
            val view = findViewById<AppCompatTextView>(ViewIds.btn_video_play)
            if (view.text == getString(StringIds.buy)) {
                purchase()

            } else if (view.text == getString(StringIds.offline_play)) {

                checkStoragePermission({
                    playSecure(videoDetail.title!!)
                })

            } else {
                playUrl = DataLoader.getInstance()
                    .getStreamingMedia() + videoDetail.link!!.id + "/" + videoDetail.link!!.id + extension

                mediaLink = videoDetail!!.guid ?: ""

                playDirect(mediaLink)
            }
        }



        // apiVersion "0" hides the whole play row; any other value shows it.
        if (AppConfig.apiVersion == "0") {
            Utils.show(false, findViewById<LinearLayout>(ViewIds.ll_video_play))
        } else {
            Utils.show(true, findViewById<LinearLayout>(ViewIds.ll_video_play))
        }
        // bookmarked!! throws when the server omits it.
        isBookmarked = videoDetail.userLog!!.bookmarked!!
        if (!isBookmarked) {
            findViewById<AppCompatImageView>(ViewIds.imv_vitrin_bookmark).setImageResource(DrawableIds.ic_bookmark_outline)
        } else {
            findViewById<AppCompatImageView>(ViewIds.imv_vitrin_bookmark).setImageResource(DrawableIds.ic_bookmark_filled)
        }
        findViewById<AppCompatImageView>(ViewIds.imv_vitrin_bookmark).setOnClickListener {
            // Not bookmarked sends "1", bookmarked sends "0".
            if (!isBookmarked) {
                toggleBookmark(this, videoDetail!!.id!!, "1")


            } else {
                toggleBookmark(this, videoDetail!!.id!!, "0")

            }
        }
        // A paid video that was bought may already be stored locally; otherwise the download area depends on price and purchase state
        if (videoDetail!!.price != 0 && videoDetail.priceCredit != 0 && videoDetail.userLog!!.bought!!) {
            // ".mp4" is checked before ".mp4?secure=true". Either match switches the button to
            // offline play and sets downloadDone, so onDestroy keeps the file.
            if (getVideoFile(videoDetail.title!!, ".mp4").exists()) {
                Utils.show(
                    false,
                    findViewById<RelativeLayout>(ViewIds.rl_media_video_download_click)
                )
                findViewById<MTextViewBold>(ViewIds.btn_video_play).text = getString(StringIds.offline_play)
                downloadDone = true
            } else if (getVideoFile(
                    videoDetail!!.title!!,
                    ".mp4?secure=true"
                ).exists()
            ) {
                Utils.show(
                    false,
                    findViewById<RelativeLayout>(ViewIds.rl_media_video_download_click)
                )
                findViewById<MTextViewBold>(ViewIds.btn_video_play).text = getString(StringIds.offline_play)
                downloadDone = true
            } else {
                // Bought but not stored: the play button shows and the price label becomes
                // purchase, which opens the price dialog.
                Utils.show(
                    false,
                    findViewById<RelativeLayout>(ViewIds.rl_media_video_download_click)
                )
                Utils.show(
                    true,
                    findViewById<MTextViewBold>(ViewIds.btn_video_play)
                )
                findViewById<MTextViewBold>(ViewIds.tv_price_video).text = getString(StringIds.purchase)
            }
        } else if (videoDetail.price != 0 && videoDetail.priceCredit != 0) {
            Utils.invisible(false, findViewById<RelativeLayout>(ViewIds.rl_media_video_download_click))

            // Not bought with both prices set: the play button hides and the price label becomes
            // purchase, so payment starts from the price dialog.
            Utils.show(false, findViewById<MTextViewBold>(ViewIds.btn_video_play))
            findViewById<MTextViewBold>(ViewIds.tv_price_video).text = getString(StringIds.purchase)
        } else {
            // Items with at most one price: a stored copy switches to offline play, checking the
            // suffixes in the same order.
            if (getVideoFile(videoDetail.title!!, ".mp4").exists()) {
                Utils.show(
                    false,
                    findViewById<RelativeLayout>(ViewIds.rl_media_video_download_click)
                )
                findViewById<MTextViewBold>(ViewIds.btn_video_play).text = getString(StringIds.offline_play)
                downloadDone = true
            } else if (getVideoFile(
                    videoDetail!!.title!!,
                    ".mp4?secure=true"
                ).exists()
            ) {
                Utils.show(
                    false,
                    findViewById<RelativeLayout>(ViewIds.rl_media_video_download_click)
                )
                findViewById<MTextViewBold>(ViewIds.btn_video_play).text = getString(StringIds.offline_play)
                downloadDone = true
            } else if (videoDetail.userLog!!.bought == false) {
                // Not bought: either price set hides the download area, and both 0 shows it.
                if (videoDetail.price != 0 ||
                    videoDetail.priceCredit != 0

                ) {
                    Utils.show(false, findViewById<RelativeLayout>(ViewIds.rl_media_video_download_click))

                } else if (videoDetail.priceCredit == 0) {
                    Utils.show(true, findViewById<RelativeLayout>(ViewIds.rl_media_video_download_click))
                }
            } else if (videoDetail.userLog!!.bought == true) {
                Utils.show(true, findViewById<RelativeLayout>(ViewIds.rl_media_video_download_click))
            }
        }
        Utils.show(
            false,
            findViewById<RelativeLayout>(ViewIds.rl_media_video_download_click)
        )
        // Only the purchase label opens the price dialog.
        findViewById<MTextViewBold>(ViewIds.tv_price_video).setOnClickListener {
            val priceView = findViewById<AppCompatTextView>(ViewIds.tv_price_video)
            if (priceView.text == getString(StringIds.purchase)) {
                showPriceDialog()

            }


        }

    }


    /**
     * Gives FragmentNavigator the first chance with the fragment in the container, where
     * ErrorFragment is also shown. Only when it reports handled is the default skipped, and any
     * exception falls through to the default back action.
     */
    override fun onBackPressed() {
        try {
            val currentFragment =
                supportFragmentManager.findFragmentById(ViewIds.container)

            val handled = FragmentNavigator.handleBackPressed(this,currentFragment)

            if (handled) {
                return
            }
        } catch (ex: Exception) {
        }
        super.onBackPressed()
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context. The item travels
         * through DataLoader, so callers store the selection there first.
         */
        fun start(context: Context) {
            val intent = Intent(context, VideoDetailActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_video_detail)
        // getSelectedVideo()!! throws when nothing was selected; loadVideoDetail needs its id.
        videoDetail = DataLoader.getInstance().getSelectedVideo()!!

        // Cancels the placeholder task created with the field.
        downloadTask.cancel(true)
        val statusBarColor = resources.getColor(ColorRes.status_bar)
        StatusBarUtil.setColor(this, statusBarColor, 0)
        StatusBarUtil.setLightMode(this)

        Utils.show(true, findViewById<AppCompatImageView>(ViewIds.imv_vitrin_bookmark))

        Utils.show(true, findViewById<View>(ViewIds.pv_video_detail_loading))
        findViewById<AppCompatImageView>(ViewIds.imv_vitrin_back).setOnClickListener {

            onBackPressed()
        }
        // Starts the only load; binding waits for its response.
        loadVideoDetail()
    }

    /**
     * Cancels the task, then deletes the stored file only when a download started and did not
     * finish. ".mp4" is checked before the second suffix, and at most one file is deleted.
     * Exceptions are swallowed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            downloadTask.cancel(true)
            if (!downloadDone && downloadStarted) {
                if (getVideoFile(videoDetail.title!!, ".mp4").exists()) {
                    getVideoFile(
                        videoDetail.title!!, ".mp4"
                    ).delete()
                } else if (getVideoFile(
                        videoDetail.title!!, ".mp4" +
                                "?secure=true"
                    ).exists()
                ) {
                    getVideoFile(
                        videoDetail.title!!, ".mp4" +
                                "?secure=true"
                    ).delete()
                }
            }

        } catch (_: Exception) {
        }
    }

    /**
     * Messages are matched with contains, and the show check comes first, so a message holding
     * both keys shows the loading view. The hide key also rebinds the whole screen from the
     * current videoDetail.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ResponseData) {

        if (event.message?.contains(EventKeys.instance.showLoading) == true) {
            Utils.show(true, findViewById<View>(ViewIds.pv_video_detail_loading))
        } else if (event.message?.contains(EventKeys.instance.hideLoading) == true) {
            Utils.show(false, findViewById<View>(ViewIds.pv_video_detail_loading))
            bindVideoDetail()
        }
    }


    /**
     * Registered while resumed. The isRegistered check is needed because EventBus throws when the
     * same subscriber registers twice.
     */
    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Unregistered on every pause, so events sent while another screen is in front are not
     * received here; errors are ignored.
     */
    override fun onPause() {
        super.onPause()
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
        }
    }


     /**
      * Sends id and value as form parts, "1" to add and "0" to remove. The flag and icon change
      * only when the status is 1, and another status shows the server message. An exception while
      * reading the body is only logged and leaves the old state.
      */
     fun toggleBookmark(context: Context, id: String, value: String) {
         val media_id =
             RequestBody.create(MultipartBody.FORM, id)
         val bookmark_status =
             RequestBody.create(MultipartBody.FORM, value)

        val service =
            ApiProvider.ApiClient.getApiService()
        service.videoBookMark(media_id, bookmark_status)
            .enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Utils.showMessage(context, context.getString(StringIds.server_error), "", context.getString(StringIds.ok))
                }

                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    try {
                        if (response.body()!!.parseCheck().status == 1) {
                            // value tells which state the server just accepted.
                            if (value == "0") {
                                isBookmarked = false
                                findViewById<AppCompatImageView>(ViewIds.imv_vitrin_bookmark).setImageResource(DrawableIds.ic_bookmark_outline)
                            } else {
                                isBookmarked = true
                                findViewById<AppCompatImageView>(ViewIds.imv_vitrin_bookmark).setImageResource(DrawableIds.ic_bookmark_filled)
                            }
                        } else {
                            Utils.showMessage(
                                context,
                                response.body()!!.getErrors()
                                    .message.toString(),
                                "",
                                context.getString(StringIds.ok)
                            )
                        }

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }
    /**
     * yes is the negative button and checks the cached balance again before charging; skip only
     * dismisses the dialog.
     */
    fun showWalletDialog() {


        val dialog = BottomDialog.Builder(this)
            .setContent(getString(StringIds.wallet_message_dialog))
            .setNegativeText(getString(StringIds.yes))
            .setNegativeTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            .setPositiveText(getString(StringIds.skip))
            .autoDismiss(false)
            .setCancelable(false)
            .onNegative(object : BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {

                    // Example: price 3000 with balance "5000" shows the loading view and calls
                    // payWithWallet; balance "2000" shows the no-balance message. The balance
                    // string must parse as an Int.
                    if (videoDetail.price <= videoDetail.wallet!!.balance!!.toInt()) {
                        Utils.show(true, findViewById<View>(ViewIds.pv_video_detail_loading))
                        payWithWallet()
                    } else {

                        Utils.showMessage(
                            this@VideoDetailActivity,
                            getString(StringIds.wallet_no_balance),
                            "",
                            getString(StringIds.ok)
                        )
                    }
                    // Dismissed on both branches because autoDismiss is false.
                    dialog.dismiss()
                }
            })
            .onPositive(FirstDismissCallback())
            .show()
    }
    /**
     * Opens VideoPlayerActivity with the title and 2, while playDirect below passes a link and 1;
     * the player decides what each value means.
     */
    private fun playSecure(fileName: String) {
        VideoPlayerActivity.launch(
            this,
            fileName,
            2
        )
    }

    private fun playDirect(mediaLink: String) {
        VideoPlayerActivity.launch(
            this,
            mediaLink,
            1
        )
    }

    /**
     * Tab selection listener with empty methods, attached by initTabs.
     */
    private class TabChangeListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
        }

        override fun onTabReselected(tab: TabLayout.Tab) {
        }
    }

    private class PageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        }

        override fun onPageSelected(position: Int) {
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    /**
     * Each of these only dismisses its dialog. First is used by showWalletDialog, Second and Third
     * by showPriceDialog, and Fourth and Fifth by the two credit dialogs in purchase.
     */
    private class FirstDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    private class SecondDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    private class ThirdDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    private class FourthDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    private class FifthDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    /**
     * Permission callback bound to one activity. onFinish switches the status label to
     * downloading, shows the bar and starts the download, while the other methods do nothing.
     */
    private class DownloadPermissionCallback internal constructor(val activity: VideoDetailActivity) : PermissionCallback {
        override fun onGuarantee(permission: String, position: Int) {

        }

        override fun onDeny(permission: String, position: Int) {

        }

        override fun onFinish() {
            activity.findViewById<MTextView>(ViewIds.tv_video_download_status).text = activity.getString(StringIds.downloading)
            Utils.show(true, activity.findViewById<RoundCornerProgressBar>(ViewIds.pb_download_video))
            // This throws if link is null. An Abr_arvan source gets its link from
            // requestAbrArvanLink, and every other source builds one.
            when (activity.videoDetail.link!!.server){
                MediaSource.Abr_arvan.value -> {
                    activity.requestAbrArvanLink()
                }
                else -> {
                    // Example: base "B", id "7", extension ".mp4" gives "B7/7.mp4", which is also
                    // the download link.
                    activity.playUrl = DataLoader.getInstance().streamingMedia +
                            activity.videoDetail.link!!.id + "/" + activity.videoDetail.link!!.id + activity.extension
                    activity.downloadVideo(
                        activity.playUrl,
                        activity.extension)
                }

            }


        }

        override fun onClose() {

        }

    }
}
