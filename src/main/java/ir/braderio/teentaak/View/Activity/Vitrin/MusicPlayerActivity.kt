/*
 * Shows one music item with playback, download, bookmarking and purchase. onCreate calls
 * MediaPlaybackHelper.release(), takes the MusicItem held by DataLoader and calls
 * fetchMusicDetail. A successful response replaces music and musicDetail and calls bindView, which
 * fills the screen, picks local or online playback and wires the buttons. The download button's
 * text doubles as its state: bindStatus, the download progress listener and the purchase callbacks
 * set it, and the click handler in bindView dispatches on it. Paying goes through purchase, which
 * either checks the wallet balance or spends credit. The wallet path ends in walletReduce and
 * recreate, which repeats the whole load.
 */
package ir.braderio.teentaak.View.Activity.Vitrin

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.TabPagerAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.formatTime
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getMessage
import ir.braderio.teentaak.Controller.Extention.getStatus
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Controller.Extention.shareContent
import ir.braderio.teentaak.Controller.Extention.payProduct as startPayment
import ir.braderio.teentaak.Controller.Service.DownloadTask
import ir.braderio.teentaak.Controller.Service.exoplayer.MediaPlaybackHelper
import ir.braderio.teentaak.Controller.Service.mediaplayer.PlaybackMediaType
import ir.braderio.teentaak.Controller.Service.mediaplayer.PlayerControls
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Controller.Http.ArvanApiClient as ApiProviderAlt
import ir.braderio.teentaak.Model.catalog.MusicInfo
import ir.braderio.teentaak.Model.catalog.MusicItem
import ir.braderio.teentaak.View.Fragment.Content.Market.MusicDetailFragment
import ir.braderio.teentaak.View.Fragment.Content.Market.MusicDetailFragment as MusicInfoFragment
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
import ir.norsabex.lib.View.RoundProgress.common.BaseRoundCornerProgressBar
import ir.norsabex.lib.View.RtlTabLayout
import ir.norsabex.lib.View.StatusBarUtil
import app.main.AppConfig
import app.main.ColorRes
import app.main.R.style as StyleIds
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.navigation.support.ErrorFragment
import app.model.types.VitrinType
import app.model.types.PriceType
import app.model.types.VideoProvider as StreamProvider
import app.settings.getMusicFile as getVitrinMusicFolderPath
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.ArrayList
import java.util.HashMap
import com.downloader.OnCancelListener
import com.downloader.OnPauseListener
import com.downloader.OnStartOrResumeListener

/**
 * Views are reached through findCachedView and cast where used. The plain as casts throw when a
 * view is missing, while the as? casts around the seek bar and time labels just skip the update.
 */
class MusicPlayerActivity : AppCompatActivity() {
    /**
     * Assigned only in initPlayer, which bindView reaches through one of its playback branches.
     * pausePlayer, resumePlayer, the skip buttons and the seek bar listener all use it, so they
     * rely on bindView having run first.
     */
    private lateinit var exoPlayerHelper: MediaPlaybackHelper
    /**
     * Starts as the lightweight item from DataLoader and is replaced by the full item parsed in
     * fetchMusicDetail. Most bind and purchase steps dereference its fields with !!.
     */
    private var music = MusicItem()
    /**
     * Elapsed playback in whole seconds. The listener's setResizeMode writes it; the skip buttons
     * read it, and initPlayer passes it when it starts a track.
     */
    private var position = 0
    /**
     * Track length in seconds from onPlaybackStateChanged. It is also the seek bar's max, so bar
     * progress, position and duration share one unit.
     */
    private var duration = 0L
    /**
     * Mirrors the bookmark icon. bindView seeds it from userLog, sendBookmark changes it only
     * after the server confirms, and the icon click reads it to choose between "1" and "0".
     */
    private var bookmarked = false
    /**
     * The whole data object of the detail response, passed with music to both tab fragments.
     */
    private var musicDetail = MusicInfo()
    /**
     * The id returned by PRDownloader's start, needed by the pause and resume branches of the
     * download click.
     */
    private var downloadId = 0
    /**
     * Suffix of the local audio copy. The alternate audio lookup overwrites it with the suffix of
     * the URL it receives before downloading. bindView, checkPermission and the permission flow
     * build file names from the current value.
     */
    private var extension = ".mp3"
    /**
     * Second suffix that bindView checks when looking for a local copy, also used by
     * playLocalVideo; the whole string becomes part of the file name.
     */
    private var videoExtension = ".mp4?secure=true"
    /**
     * Tab titles in page order; setupViewPager appends the details and related titles and hands
     * this same list to TabPagerAdapter.
     */
    private var tabTitles = ArrayList<String>()
    private var pagerAdapter: TabPagerAdapter? = null
    /**
     * Created on first use by findCachedView; keys are view ids.
     */
    private var viewCache: HashMap<Int, View>? = null

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context. Nothing is put in
         * the Intent because onCreate reads the item from DataLoader, so callers must store it
         * there first.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, MusicPlayerActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    /**
     * Builds one fragment per title from music and musicDetail, so it has to run after
     * fetchMusicDetail has filled them; bindView calls it through onPlaybackSetup.
     */
    private fun setupViewPager() {
        try {
            tabTitles.addAll(listOf(getString(StringIds.tab_details), getString(StringIds.tab_related)))
            val listFragment = ArrayList<BaseFragment>()
            for (i in tabTitles.indices) {
                if (i == 0) {
                    listFragment.add(MusicInfoFragment.newInstance(music, musicDetail))
                } else if (i == 1) {
                    val obj = MusicDetailFragment.newInstance(music, musicDetail)
                    listFragment.add(obj)
                }
            }
            // With two pages, an offscreen limit equal to the count keeps both fragments alive.
            // Setting currentItem to the count selects the last page, because ViewPager clamps the
            // index to count - 1.
            pagerAdapter = TabPagerAdapter(supportFragmentManager, listFragment, tabTitles)

            (findCachedView(ViewIds.viewPager) as ViewPager).offscreenPageLimit = pagerAdapter!!.count
            (findCachedView(ViewIds.viewPager) as ViewPager).adapter = pagerAdapter
            (findCachedView(ViewIds.viewPager) as ViewPager).currentItem = pagerAdapter!!.count
            (findCachedView(ViewIds.tab_layout) as RtlTabLayout).setupWithViewPager(findCachedView(ViewIds.viewPager) as ViewPager)
            (findCachedView(ViewIds.tab_layout) as RtlTabLayout).tabMode = TabLayout.MODE_FIXED
            // Custom tab views are applied after setupWithViewPager, because that call rebuilds
            // the tabs from the adapter and would drop views set earlier.
            val tabCount = (findCachedView(ViewIds.tab_layout) as RtlTabLayout).tabCount
            for (tp in 0 until tabCount) {
                (findCachedView(ViewIds.tab_layout) as RtlTabLayout).getTabAt(tp)!!
                    .setCustomView(pagerAdapter!!.getTabView(tp))
            }
            (findCachedView(ViewIds.tab_layout) as RtlTabLayout).addOnTabSelectedListener(object :
                TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab?) {}
                override fun onTabUnselected(tab: TabLayout.Tab?) {}
                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })
            (findCachedView(ViewIds.viewPager) as ViewPager).addOnPageChangeListener(object :
                ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {}
                override fun onPageScrollStateChanged(state: Int) {}
            })
        } catch (e: Exception) {
            // A failure anywhere above leaves the pager partly set up; it is only logged, and
            // bindView carries on.
            e.printStackTrace()
        }
    }

    // The extension is read when the permission flow finishes, since a download may change it meanwhile
    private fun requestStoragePermission(video: Boolean) {
        // Only the read permission is requested for playing a stored copy. Playback starts from
        // onFinish alone, while onDeny, onGuarantee and onClose are empty.
        val permissions = ArrayList<PermissionItem>()
        permissions.add(
            PermissionItem(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                getString(StringIds.storage_permission), DrawableIds.ic_storage
            )
        )
        MPermission.create(this)
            .title(getString(StringIds.permission_title))
            .permissions(permissions)
            .msg(getString(StringIds.permission_message))
            .animStyle(StyleIds.dialog_animation)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {}
                override fun onFinish() {
                    // The flag only chooses the file suffix; the player is created as
                    // TYPE_AUDIO_LOCAL in both cases.
                    val extensionName = if (video) videoExtension else extension
                    // title!! throws when the item has no title; the path is the one
                    // getVitrinMusicFolderPath builds from the title and suffix.
                    initPlayer(
                        getVitrinMusicFolderPath(music.title!!, extensionName).toString(),
                        music,
                        PlaybackMediaType.TYPE_AUDIO_LOCAL
                    )
                }

                override fun onDeny(permission: String, position: Int) {}
                override fun onGuarantee(permission: String, position: Int) {}
            })
    }

    /**
     * Plays the stored copy that carries the audio suffix, once the permission flow finishes.
     */
    private fun playLocalAudio() {
        requestStoragePermission(false)
    }

    /**
     * Builds a new helper for path and type with this screen's listener, then starts it at
     * position. The seek bar listener is attached only afterwards, because its callback calls into
     * the helper, which must exist by then.
     */
    private fun initPlayer(path: String, music: MusicItem, type: PlaybackMediaType) {
        exoPlayerHelper = MediaPlaybackHelper.fromMusic(
            this,
            type,
            createPlayerListener(),
            music,
            path
        )
        // position is 0 on a first bind and otherwise the last value the listener stored.
        exoPlayerHelper.playTrack(position)
        (findCachedView(ViewIds.sb_music_player) as? AppCompatSeekBar)?.setOnSeekBarChangeListener(createSeekBarListener())
    }

    /**
     * Maps the helper's PlayerControls callbacks onto this screen. setResizeMode receives elapsed
     * seconds and onPlaybackStateChanged receives the length in seconds. The play/pause icon
     * follows release, onTimelineChanged and showControls.
     */
    private fun createPlayerListener() = object : PlayerControls {
        // At the end of a track the icon returns to play, the bar and elapsed label go back to 0,
        // and restart is called on the helper.
        override fun onPlaybackEnded() {
            showPlayButton()
            (findCachedView(ViewIds.sb_music_player) as? AppCompatSeekBar)?.progress = 0
            (findCachedView(ViewIds.tv_music_current_time) as? MTextView)?.text = formatTime(0L)
            exoPlayerHelper.restart()
        }

        override fun release() {
            showPlayButton()
        }

        override fun onTimelineChanged(media: Any, position: Int) {
            showPauseButton()
        }

        override fun setResizeMode(seconds: Int) {
            Log.i("MusicPlayerActivity", "onSeekBarUpdated: $seconds")
            // -1 is mapped to 0; any other value is taken as seconds. Example: 75 sets the bar to
            // 75 and the label to formatTime(75000).
            position = if (seconds == -1) 0 else seconds
            try {
                (findCachedView(ViewIds.sb_music_player) as? AppCompatSeekBar)?.progress = position
                (findCachedView(ViewIds.tv_music_current_time) as? MTextView)?.text =
                    formatTime(position.toLong() * 1000)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onPlaybackStateChanged(seconds: Int) {
            // Example: 200 sets duration to 200, the label to formatTime(200000) and the bar max
            // to 200, matching the seconds that setResizeMode writes into progress.
            duration = seconds.toLong()
            (findCachedView(ViewIds.tv_music_duration) as? MTextView)?.text =
                formatTime(duration * 1000)
            (findCachedView(ViewIds.sb_music_player) as? AppCompatSeekBar)?.max = duration.toInt()
        }

        override fun seekToPosition(percent: Int) {}
        override fun getPlayerView(): com.google.android.exoplayer2.ui.PlayerView? = null
        override fun showControls() {
            exoPlayerHelper.stop()
            showPauseButton()
        }

        override fun prepare() {}
        override fun toggleFullscreen() {}
        override fun hideControls() {}
    }

    /**
     * onProgressChanged fires for drags and also for progress set from code in setResizeMode,
     * seekTo and onPlaybackEnded. fromUser is passed on so seekToProgress can tell them apart.
     */
    private fun createSeekBarListener() = object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            exoPlayerHelper.seekToProgress(fromUser, progress)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {}
        override fun onStopTrackingTouch(seekBar: SeekBar) {}
    }

    /**
     * Looks for the copy carrying the video suffix; requestStoragePermission uses the flag only to
     * pick that suffix.
     */
    private fun playLocalVideo() {
        requestStoragePermission(true)
    }

    /**
     * Stops the helper and switches the icon and its tag to play, so the next tap resumes.
     */
    private fun pausePlayer() {
        exoPlayerHelper.stop()
        showPlayButton()
    }

    /**
     * Calls play on the helper and switches the icon and its tag to pause, so the next tap pauses.
     */
    private fun resumePlayer() {
        exoPlayerHelper.play()
        showPauseButton()
    }

    /**
     * Works in seconds and converts to milliseconds for seekTo. Example: position 40 seeks to
     * 35000 ms; position 3 gives -2, so it seeks to 0. position itself changes only when the
     * player next reports through setResizeMode.
     */
    private fun rewind5Seconds() {
        val newPosition = position - 5L
        if (newPosition >= 0) {
            seekTo(newPosition * 1000)
        } else {
            seekTo(0)
        }
    }

    /**
     * Example with duration 200: at position 190 it seeks to 195000 ms. At 198 the target 203 is
     * past the end, so it stops the helper, seeks to 200000 ms and shows the play icon.
     */
    private fun forward5Seconds() {
        val newPosition = position + 5L
        if (newPosition <= duration) {
            seekTo(newPosition * 1000)
        } else {
            val end = duration * 1000
            exoPlayerHelper.stop()
            seekTo(end)
            showPlayButton()
        }
    }

    /**
     * The tag string is the toggle state read by the play/pause click in bindView. "puase" means
     * playing, so the next tap pauses, and the spelling must match there exactly.
     */
    private fun showPauseButton() {
        (findCachedView(ViewIds.imv_player_puase) as? AppCompatImageView)?.tag = "puase"
        val pauseIcon = DrawableIds.ic_pause
        (findCachedView(ViewIds.imv_player_puase) as? AppCompatImageView)?.setImageResource(pauseIcon)
    }

    /**
     * Tag "play" makes the next tap call resumePlayer.
     */
    private fun showPlayButton() {
        (findCachedView(ViewIds.imv_player_puase) as? AppCompatImageView)?.tag = "play"
        val playIcon = DrawableIds.ic_play
        (findCachedView(ViewIds.imv_player_puase) as? AppCompatImageView)?.setImageResource(playIcon)
    }

    /**
     * Moves the helper and updates the label and bar directly, so the UI follows before the player
     * reports back. Example: 35000 ms shows formatTime(35000) and sets progress to 35.
     */
    private fun seekTo(milliseconds: Long) {
        exoPlayerHelper.seekTo(milliseconds)
        (findCachedView(ViewIds.tv_music_current_time) as? MTextView)?.text = formatTime(milliseconds)
        (findCachedView(ViewIds.sb_music_player) as? AppCompatSeekBar)?.progress = milliseconds.toInt() / 1000
    }

    /**
     * Sends id and value as form parts, "1" to add and "0" to remove the bookmark. The icon and
     * flag change only when the status code is 1, and any other code shows the server message. An
     * exception while reading the body is only logged and leaves the old state.
     */
    @SuppressLint("SetTextI18n")
    fun sendBookmark(context: Context, id: String, value: String) {

        // RequestBody.create with the form media type wraps each string as a part.
        val bookmarkId = RequestBody.create(MultipartBody.FORM, id)
        val bookmarkValue = RequestBody.create(MultipartBody.FORM, value)
        val api = ApiProvider.ApiClient.getApiService()

        api.musicBookMark(bookmarkId, bookmarkValue).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                try {
                    val res = getStatus(response.body()!!)
                    if (res.code != 1) {
                        val error =
                            getMessage(response.body()!!).text.toString()
                        Utils.showMessage(
                            context,
                            error,
                            "",
                            context.getString(StringIds.ok)
                        )
                    } else {
                        // value tells which state the server just accepted, so the icon follows
                        // the request rather than a field from the response.
                        if (value == "0") {
                            bookmarked = false
                            (findCachedView(ViewIds.imv_vitrin_bookmark) as AppCompatImageView).setImageResource(
                                DrawableIds.ic_bookmark
                            )
                        } else {
                            bookmarked = true
                            (findCachedView(ViewIds.imv_vitrin_bookmark) as AppCompatImageView).setImageResource(
                                DrawableIds.ic_bookmarked
                            )
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }

            // A network failure leaves the flag and icon unchanged.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Utils.showMessage(
                    context,
                    context.getString(StringIds.server_error), "",
                    context.getString(StringIds.ok)
                )
            }
        })
    }

    /**
     * The yes label sits on the negative button and skip on the positive one, so onNegative pays
     * and onPositive closes the screen. The balance it compares against is the one purchase stored
     * in music.wallet just before calling this.
     */
    fun showWalletDialog() {
        val content2 = getString(StringIds.wallet_message_dialog)
        val negative = getString(StringIds.yes)
        val positive = getString(StringIds.skip)
        BottomDialog.Builder(this)
            .setContent_2(content2)
            .setNegativeText(negative)
            .setNegativeTextColor(ContextCompat.getColor(this, ir.norsabex.lib.R.color.colorAccent))
            .setPositiveText(positive)
            .autoDismiss(false)
            .setCancelable_2(false)
            .onNegative(object : BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {
                    val creditPrice = music.price
                    // Example: price 5000 and balance "8000" shows the loading view and calls
                    // walletReduce; balance "3000" shows the no-balance message. The balance
                    // string must parse as an Int.
                    if (creditPrice <= music.wallet!!.balance!!.toInt()) {
                        val loading = findCachedView(ViewIds.pv_music_player_loading)!!
                        Utils.show(true, loading)
                        walletReduce()
                    } else {
                        val msg = getString(StringIds.wallet_no_balance)
                        Utils.showMessage(
                            this@MusicPlayerActivity,
                            msg, "",
                            getString(StringIds.ok)
                        )
                    }
                    // autoDismiss is false, so both branches end by dismissing explicitly.
                    dialog.dismiss()
                }
            }).onPositive(object : BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {
                    // Skip dismisses the dialog and finishes the activity, leaving the screen.
                    dialog.dismiss(); finish()
                }
            })
            .show()

    }

    /**
     * Shows both prices in a custom bottom sheet. Tapping a price row dismisses it and calls
     * purchase with that PriceType's name, which selects the matching branch there.
     */
    fun showPriceDialog() {
        val priceLY = getSystemService("layout_inflater") as LayoutInflater
        val priceView = priceLY.inflate(LayoutIds.dialog_music_price, null)
        val creditPrice: MTextViewBold = priceView.findViewById(ViewIds.tv_price_credit)
        creditPrice.text =
            music.priceCredit!!.toString() + " " + getString(StringIds.credit_unit)

        val townPrice: MTextViewBold = priceView.findViewById(ViewIds.tv_price_toman)
        townPrice.text =
            music.price.toString() + " " + getString(StringIds.currency_unit)

        // Kept in a variable so the row listeners below can dismiss the sheet that show() returns.
        var dialog: BottomDialog? = null
        dialog = BottomDialog.Builder(this)
            .setContent_2(getString(StringIds.help))
            .setCustomView_2(priceView)
            .setPositiveText("")
            .setNegativeText(getString(StringIds.cancel))
            .setPositiveTextColor(ContextCompat.getColor(this, ColorRes.dialog_positive_text))
            .setNegativeTextColor(ContextCompat.getColor(this, ColorRes.dialog_negative_text))
            .autoDismiss(false)
            .setCancelable_2(true)
            .onNegative(object : BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {
                    dialog.dismiss()
                }
            }).onPositive(object : BottomDialog.ButtonCallback {
                override fun onClick(dialog: BottomDialog) {
                    dialog.dismiss()
                }
            })
            .show()

        // The credit row leads to the buyByPoint confirmation in purchase.
        val credit: LinearLayout = priceView.findViewById(ViewIds.ll_price_credit)
        credit.setOnClickListener {
            dialog?.dismiss()
            purchase(PriceType.price_credit.name)
        }

        // The price row leads to the wallet balance check in purchase.
        val town: LinearLayout = priceView.findViewById(ViewIds.ll_price)
        town.setOnClickListener {
            dialog?.dismiss()
            purchase(PriceType.price.name)
        }
    }

    /**
     * Downloads link with PRDownloader, reporting into the download button, bar and percent label.
     * On completion the server is told through requestDownloadMusic and the download controls are
     * hidden. The extension parameter shadows the field, so the file name uses the value passed.
     */
    @SuppressLint("SetTextI18n")
    fun downloadMusic(link: String, extension: String) {
        // The file is saved to AppConfig.musicsDir under music.title + extension. Any
        // exception while building the request is swallowed here, with no message to the user.
        try {
            // Called before each request; the downloader is set up through DataLoader.
            DataLoader.getInstance().initDownloader()
            val request = com.downloader.PRDownloader.download(
                link,
                AppConfig.musicsDir,
                music.title + extension
            ).build()
            // Start, pause and cancel events need no handling here.
            request.setOnStartOrResumeListener { }
            request.setOnPauseListener { }
            request.setOnCancelListener { }
            request.setOnProgressListener(object : com.downloader.OnProgressListener {
                @SuppressLint("SetTextI18n")
                override fun onProgress(progress: com.downloader.Progress?) {
                    try {
                        (findCachedView(ViewIds.tv_media_music_download_click) as MTextViewBold).text =
                            getString(StringIds.download_pause)
                        // Integer percent of bytes. Example: 3000000 of 12000000 gives 25, shown
                        // as "%25". A totalBytes of 0 throws ArithmeticException, which the catch
                        // only logs.
                        val percent = progress!!.currentBytes * 100 / progress.totalBytes
                        (findCachedView(ViewIds.pb_download_music) as BaseRoundCornerProgressBar).setProgress(
                            percent.toFloat()
                        )
                        (findCachedView(ViewIds.pb_download_music) as BaseRoundCornerProgressBar).setProgressColor(
                            resources.getColor(ColorRes.download_progress)
                        )
                        (findCachedView(ViewIds.tv_media_music_download_percent) as MTextViewBold).text = "%$percent"
                    } catch (ex: java.lang.Exception) {
                        ex.printStackTrace()
                    }
                }
            })
            // start returns the id kept in downloadId for pause and resume.
            downloadId = request.start(object : com.downloader.OnDownloadListener {
                override fun onDownloadComplete() {
                    try {
                        // music.id!! throws inside the try, which only logs.
                        requestDownloadMusic(music.id!!)
                        Utils.show(
                            false, findCachedView(ViewIds.rl_media_music_download_click)!!
                        )
                        Utils.show(
                            false, findCachedView(ViewIds.pb_download_music)!!
                        )
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                // On error only a message is shown. The button keeps its last label, so a later
                // tap follows whatever state that label stands for.
                override fun onError(error: com.downloader.Error) {
                    Utils.showMessage(
                        this@MusicPlayerActivity,
                        resources.getString(StringIds.abr_arvan_error), "",
                        getString(StringIds.ok)
                    )
                }
            })
        } catch (ex: Exception) {
        }
    }

    /**
     * Reports a finished download with status "1". A non-1 code shows the server's message;
     * success changes nothing on screen.
     */
    fun requestDownloadMusic(id: String) {
        val musicIdReq = RequestBody.create(MultipartBody.FORM, id)
        val statusReq = RequestBody.create(MultipartBody.FORM, "1")

        val api = ApiProvider.ApiClient.getApiService()
        api.downloadVitrinMusic(musicIdReq, statusReq).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful && response.body() != null) {
                    val res = getStatus(response.body()!!)
                    if (res.code != 1) {
                        val error =
                            getMessage(response.body()!!).text.toString()
                        Utils.showMessage(
                            this@MusicPlayerActivity,
                            error,
                            "",
                            getString(StringIds.ok)
                        )
                    }
                }

            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Utils.showMessage(
                    this@MusicPlayerActivity,
                    getString(StringIds.server_error),
                    "",
                    getString(StringIds.ok)
                )
            }
        })
    }

    /**
     * Loads the full item for music.id. A network failure puts ErrorFragment into the player
     * container with a retry that calls this method again. Status 1 hides the loading view,
     * replaces music and musicDetail, and calls bindView. Another code shows the server message
     * and leaves the loading view up. Exceptions are only logged.
     */
    fun fetchMusicDetail() {
        val api = ApiProvider.ApiClient.getApiService()

        api.getVitrinMusicDetail(music.id!!).enqueue(object : Callback<JsonObject?> {
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                val container = ViewIds.music_player_container
                ErrorFragment.show(container, this@MusicPlayerActivity, getString(StringIds.connection_error_message)) {
                    fetchMusicDetail()
                }
            }

            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                if (response.isSuccessful && response.body() != null) {
                    try {

                        val res = getStatus(response.body()!!)
                        if (res.code != 1) {
                            val error =
                                getMessage(response.body()!!).text.toString()
                            Utils.showMessage(
                                this@MusicPlayerActivity,
                                error,
                                "",
                                getString(StringIds.ok)
                            )
                        } else {
                            Utils.show(false, findCachedView(ViewIds.pv_music_player_loading)!!)
                            // The same data object is read twice: its items member becomes the
                            // MusicItem and the whole object becomes the MusicInfo.
                            val it = ExpensiveObject.mGson
                                .fromJson(getData(response.body()!!).get("items").asJsonObject, MusicItem::class.java)
                            music = it
                            musicDetail = ExpensiveObject.mGson
                                .fromJson(getData(response.body()!!), MusicInfo::class.java)

                            // Called only after both fields are replaced, since bindView and the
                            // tab fragments read them.
                            bindView()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * Asks the alternate service (ApiProviderAlt) for file, with a token built from the API
     * config. Only a data.status of "complete" goes on to download audio_url. Any other status
     * shows the provider error, and an unsuccessful HTTP response shows nothing.
     */
    fun fetchAbrArvanAudio(file: String) {
        ApiProviderAlt.apiService
            .getAudiosAbrArvan(Utils.getAbrArvanToken(AppConfig.ApiConfig.getConfig()), file)
            .enqueue(object : Callback<JsonObject?> {
                override fun onResponse(
                    call: Call<JsonObject?>,
                    response: Response<JsonObject?>
                ) {
                    if (response.isSuccessful && response.body() != null) {
                        val status =
                            getData(response.body()!!).get("status").asString
                        if (status == "complete") {
                            val url =
                                getData(response.body()!!).get("audio_url").asString
                            // The suffix is stored in the field and also passed on, so
                            // downloadMusic names the file with it.
                            extension =
                                url.substring(url.indexOf("."))
                            downloadMusic(url, extension)
                        } else {
                            Utils.showMessage(
                                this@MusicPlayerActivity,
                                getString(StringIds.abr_arvan_error), "",
                                getString(StringIds.ok)
                            )
                        }
                    }
                }

                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    Utils.showMessage(
                        this@MusicPlayerActivity,
                        getString(StringIds.server_error),
                        "",
                        getString(StringIds.ok)
                    )
                }
            })
    }

    /**
     * type "" comes from the buy label: a nonzero price checks the wallet balance, and a zero
     * price offers to spend credit. The PriceType names come from showPriceDialog and go straight
     * to those two paths. The loading view is shown before any request.
     */
    fun purchase(type: String = "") {
        val loading = findCachedView(ViewIds.pv_music_player_loading)!!
        Utils.show(true, loading)
        if (type == "") {
            if (music.price != 0) {
                ApiProvider.ApiClient.getApiService().getWalletBalance()
                    .enqueue(object : Callback<JsonObject> {
                        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                            Utils.showMessage(
                                this@MusicPlayerActivity,
                                getString(StringIds.server_error),
                                "",
                                getString(StringIds.ok)
                            )
                        }

                        override fun onResponse(
                            call: Call<JsonObject>,
                            response: Response<JsonObject>
                        ) {
                            // Hidden before the result is checked, so each delivered response
                            // clears the spinner.
                            Utils.show(false, findCachedView(ViewIds.pv_music_player_loading)!!)
                            if (response.isSuccessful && response.body() != null) {
                                val res = getStatus(response.body()!!)
                                if (res.code != 1) {
                                    val error = getMessage(response.body()!!).text.toString()
                                    Utils.showMessage(
                                        this@MusicPlayerActivity,
                                        error, "",
                                        getString(StringIds.ok)
                                    )
                                } else {
                                    // Cached on music.wallet so showWalletDialog can compare it
                                    // again when its yes button is tapped.
                                    music.wallet!!.balance =
                                        getData(response.body()!!).get("balance").asString
                                    // The wallet dialog opens only when the balance covers the
                                    // price and is not "0". Example: price 5000 with balance
                                    // "12000" opens it; balance "4000" instead calls startPayment
                                    // with music.id and the vitrin_music type.
                                    if (music.price <= getData(response.body()!!).get("balance").asString.toInt() &&
                                        getData(response.body()!!)
                                            .get("balance").asString != "0"
                                    ) {
                                        showWalletDialog()
                                    } else {
                                        startPayment(
                                            this@MusicPlayerActivity,
                                            music.id!!,
                                            VitrinType.vitrin_music.value!!
                                        )
                                    }
                                }
                            }
                        }
                    })
            } else {

                // Reached with a zero price; bindStatus labels the button buy in that case only
                // when priceCredit is nonzero.
                val content2 = getString(StringIds.wallet_message_dialog)
                val negative = getString(StringIds.yes)
                val positive = getString(StringIds.skip)
                BottomDialog.Builder(this)
                    .setContent_2(content2)
                    .setNegativeText(negative)
                    .setNegativeTextColor(ContextCompat.getColor(this, ir.norsabex.lib.R.color.colorAccent))
                    .setPositiveText(positive)
                    .autoDismiss(false)
                    .setCancelable_2(false)
                    .onNegative(object : BottomDialog.ButtonCallback {
                        override fun onClick(dialog: BottomDialog) {
                            // DataLoader builds the body from the id, the vitrin_music type value
                            // and an empty third field.
                            ApiProvider.ApiClient.getApiService().buyByPoint(
                                    DataLoader.getInstance().getBuyByPointBody(
                                        music.id.toString(),
                                        VitrinType.vitrin_music.value.toString(),
                                        ""
                                    )
                                )
                                .enqueue(object : Callback<JsonObject> {
                                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                                        Utils.showMessage(
                                            this@MusicPlayerActivity,
                                            getString(StringIds.server_error),
                                            "",
                                            getString(StringIds.ok)
                                        )
                                    }

                                    override fun onResponse(
                                        call: Call<JsonObject>,
                                        response: Response<JsonObject>
                                    ) {
                                        Utils.show(false, findCachedView(ViewIds.pv_music_player_loading)!!)
                                        if (response.isSuccessful && response.body() != null) {
                                            val res = getStatus(response.body()!!)
                                            if (res.code != 1) {
                                                val error =
                                                    getMessage(response.body()!!).text.toString()
                                                Utils.showMessage(
                                                    this@MusicPlayerActivity,
                                                    error,
                                                    "",
                                                    getString(StringIds.ok)
                                                )
                                            } else {
                                                (findCachedView(ViewIds.tv_media_music_download_click) as MTextViewBold).text =
                                                    getString(StringIds.download)
                                                // Credit purchases update the label and show the
                                                // controller in place, whereas walletReduce
                                                // recreates the activity.
                                                val controller = findCachedView(ViewIds.ll_music_controller) as LinearLayout
                                                Utils.show(true, controller)
                                                Utils.showMessage(
                                                    this@MusicPlayerActivity,
                                                    getString(StringIds.submit_pay),
                                                    "",
                                                    getString(StringIds.ok)
                                                )
                                            }
                                        }
                                    }
                                })
                            // Dismissed right after enqueueing; the result arrives later in the
                            // callbacks.
                            dialog.dismiss()
                        }
                    }).onPositive(object : BottomDialog.ButtonCallback {
                        override fun onClick(dialog: BottomDialog) {
                            dialog.dismiss(); finish()
                        }
                    })
                    .show()
            }
        } else if (type == PriceType.price.name) {
            // The same balance check as the zero-type path above, but without looking at
            // music.price first.
            ApiProvider.ApiClient.getApiService().getWalletBalance()
                .enqueue(object : Callback<JsonObject> {
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Utils.showMessage(
                            this@MusicPlayerActivity,
                            getString(StringIds.server_error),
                            "",
                            getString(StringIds.ok)
                        )
                    }

                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                    ) {
                        Utils.show(false, findCachedView(ViewIds.pv_music_player_loading)!!)
                        if (response.isSuccessful && response.body() != null) {
                            val res = getStatus(response.body()!!)
                            if (res.code != 1) {
                                val error = getMessage(response.body()!!).text
                                    .toString()
                                Utils.showMessage(
                                    this@MusicPlayerActivity,
                                    error,
                                    "",
                                    getString(StringIds.ok)
                                )
                            } else {
                                music.wallet!!.balance =
                                    getData(response.body()!!).get("balance").asString
                                if (music.price <= getData(response.body()!!).get("balance").asString.toInt() &&
                                    getData(response.body()!!)
                                        .get("balance").asString != "0"
                                ) {
                                    showWalletDialog()
                                } else {
                                    startPayment(
                                        this@MusicPlayerActivity,
                                        music.id!!,
                                        VitrinType.vitrin_music.value!!
                                    )
                                }
                            }
                        }
                    }
                })
        } else if (type == PriceType.price_credit.name) {

            // The same credit confirmation as the zero-price path above.
            val content2 = getString(StringIds.wallet_message_dialog)
            val negative = getString(StringIds.yes)
            val positive = getString(StringIds.skip)
            BottomDialog.Builder(this)
                .setContent_2(content2)
                .setNegativeText(negative)
                .setNegativeTextColor(ContextCompat.getColor(this, ir.norsabex.lib.R.color.colorAccent))
                .setPositiveText(positive)
                .autoDismiss(false)
                .setCancelable_2(false)
                .onNegative(object : BottomDialog.ButtonCallback {
                    override fun onClick(dialog: BottomDialog) {
                        ApiProvider.ApiClient.getApiService().buyByPoint(
                                DataLoader.getInstance().getBuyByPointBody(
                                    music.id.toString(),
                                    VitrinType.vitrin_music.value.toString(), ""
                                )
                            )
                            .enqueue(object : Callback<JsonObject> {
                                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                                    Utils.showMessage(
                                        this@MusicPlayerActivity,
                                        getString(StringIds.server_error),
                                        "",
                                        getString(StringIds.ok)
                                    )
                                }

                                override fun onResponse(
                                    call: Call<JsonObject>,
                                    response: Response<JsonObject>
                                ) {
                                    Utils.show(false, findCachedView(ViewIds.pv_music_player_loading)!!)
                                    if (response.isSuccessful && response.body() != null) {
                                        val res = getStatus(response.body()!!)
                                        if (res.code != 1) {
                                            val error =
                                                getMessage(response.body()!!).text.toString()
                                            Utils.showMessage(
                                                this@MusicPlayerActivity,
                                                error,
                                                "",
                                                getString(StringIds.ok)
                                            )
                                        } else {
                                            (findCachedView(ViewIds.tv_media_music_download_click) as MTextViewBold).text =
                                                getString(StringIds.download)
                                            val controller = findCachedView(ViewIds.ll_music_controller) as LinearLayout
                                            Utils.show(true, controller)
                                            Utils.showMessage(
                                                this@MusicPlayerActivity,
                                                getString(StringIds.submit_pay),
                                                "",
                                                getString(StringIds.ok)
                                            )
                                        }
                                    }
                                }
                            })
                        dialog.dismiss()
                    }
                }).onPositive(object : BottomDialog.ButtonCallback {
                    override fun onClick(dialog: BottomDialog) {
                        dialog.dismiss(); finish()
                    }
                })
                .show()
        }
    }

    /**
     * Charges the wallet for music.id. On status 1 the activity is recreated, which runs onCreate
     * again and refetches the item, so the bought state shown afterwards comes from the server.
     */
    fun walletReduce() {
        ApiProvider.ApiClient.getApiService().getWalletReduce(
                DataLoader.getInstance().getWalletReduceBody(
                    music.id.toString(),
                    VitrinType.vitrin_music.value.toString()
                )
            )
            .enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Utils.showMessage(
                        this@MusicPlayerActivity,
                        getString(StringIds.server_error),
                        "",
                        getString(StringIds.ok)
                    )
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful && response.body() != null) {
                        Utils.show(false, findCachedView(ViewIds.pv_music_player_loading)!!)
                        val res = getStatus(response.body()!!)
                        if (res.code != 1) {
                            val error = getMessage(response.body()!!).text
                                .toString()
                            Utils.showMessage(
                                this@MusicPlayerActivity,
                                error,
                                "",
                                getString(StringIds.ok)
                            )
                        } else {

                            (findCachedView(ViewIds.tv_media_music_download_click) as MTextViewBold).text =
                                getString(StringIds.download)
                            // recreate rebuilds the activity; the label set just before is
                            // replaced when bindView runs again.
                            recreate()
                        }
                    }
                }
            })
    }

    /**
     * Runs after fetchMusicDetail has set music and musicDetail. Fields such as thumbnail, logs,
     * userLog and title are dereferenced with !!, so a missing one throws into fetchMusicDetail's
     * catch. Controller and download-area visibility is written three times in order, by
     * bindPrice, the customerId check and the local-copy check, and the last write wins. Example:
     * price 5000, credit 50, bought, no local file: bindPrice hides both, a customerId other than
     * "0" shows both, and the bought branch keeps them shown.
     */
    fun bindView() {
        // The header title is hidden here but still receives the item's title.
        Utils.show(false, findCachedView(ViewIds.tv_vitrin_header_title) as MTextView)
        (findCachedView(ViewIds.tv_vitrin_header_title) as MTextView).text = music.title
        Utils.show(true, findCachedView(ViewIds.imv_vitrin_share) as AppCompatImageView)
        (findCachedView(ViewIds.imv_vitrin_share) as AppCompatImageView).setOnClickListener {
            // Shared with 0, empty extra fields, the item id and the vitrin_music type.
            shareContent(
                this@MusicPlayerActivity,
                0,
                "",
                music.id!!,
                VitrinType.vitrin_music.value!!,
                ""
            )
        }

        // Builds the tabs now that both data fields are in place.
        onPlaybackSetup()

        loadImage(
            findCachedView(ViewIds.imv_thumbnail_game) as AppCompatImageView,
            this,
            music.thumbnail!!,
            findCachedView(ViewIds.pv_loading_pic_game) as ProgressView
        )

        // Applied only when settings, thumbnail and gradient are all present.
        music.settings?.thumbnail?.gradient?.applyBackground(findCachedView(ViewIds.imvThumbnailGameFilter) as AppCompatImageView)

        (findCachedView(ViewIds.tv_point_game) as MTextView).text = music.logs!!.rate!!.toString()

        (findCachedView(ViewIds.tv_media_music_title) as MTextViewBold).text = music.title

        (findCachedView(ViewIds.tv_media_music_singer) as MTextView).text = music.singer

        (findCachedView(ViewIds.tv_media_music_download) as MTextView).text = music.logs!!.download.toString()

        // Sets the price label and hides the controls for priced items.
        bindPrice(Utils)

        // Must run before the download click below is used, because that handler dispatches on the
        // label set here.
        bindStatus()

        (findCachedView(ViewIds.imv_player_puase) as AppCompatImageView).setOnClickListener {
            // The tag set by showPauseButton or showPlayButton decides whether the tap pauses or
            // resumes.
            if (findCachedView(ViewIds.imv_player_puase)!!.tag.equals("puase")) {
                pausePlayer()
            } else if (findCachedView(ViewIds.imv_player_puase)!!.tag.equals("play")) {
                resumePlayer()
            }
        }

        (findCachedView(ViewIds.imv_player_forward) as AppCompatImageView).setOnClickListener {
            forward5Seconds()
        }

        (findCachedView(ViewIds.imv_player_rewind) as AppCompatImageView).setOnClickListener {
            rewind5Seconds()
        }

        // The server's audio setting (saveProfile keeps it in customerId) "0" hides both the controller and the download button. The local-copy
        // check below can still show them again.
        if (AppConfig.customerId == "0") {
            Utils.show(false, findCachedView(ViewIds.ll_music_controller) as LinearLayout)
            Utils.show(false, findCachedView(ViewIds.rl_media_music_download_click) as LinearLayout)
        } else {
            Utils.show(true, findCachedView(ViewIds.ll_music_controller) as LinearLayout)
            Utils.show(true, findCachedView(ViewIds.rl_media_music_download_click) as LinearLayout)
        }

        // userLog.bookmarked!! throws when the server omits it.
        bookmarked = music.userLog!!.bookmarked!!
        if (!bookmarked) {
            (findCachedView(ViewIds.imv_vitrin_bookmark) as AppCompatImageView).setImageResource(DrawableIds.ic_bookmark)
        } else {
            (findCachedView(ViewIds.imv_vitrin_bookmark) as AppCompatImageView).setImageResource(DrawableIds.ic_bookmarked)
        }

        (findCachedView(ViewIds.imv_vitrin_bookmark) as AppCompatImageView).setOnClickListener {
            // The current flag chooses the request: not bookmarked sends "1", bookmarked sends
            // "0".
            if (!bookmarked) {
                sendBookmark(this, music.id!!, "1")
            } else {
                sendBookmark(this, music.id!!, "0")
            }
        }

        // Download button and controller visibility depend on a local copy and the purchase state
        if (getVitrinMusicFolderPath(music.title!!, extension).exists() ||
            getVitrinMusicFolderPath(music.title!!, videoExtension).exists()
        ) {
            // Any local copy hides the download button and shows the controller.
            Utils.show(false, findCachedView(ViewIds.rl_media_music_download_click) as LinearLayout)
            Utils.show(true, findCachedView(ViewIds.ll_music_controller) as LinearLayout)
        } else if (music.userLog!!.bought == false) {
            // Not bought: the download area hides when both prices are set and shows when either
            // is 0. Example: price 5000 and credit 0 shows it, and bindStatus has already labelled
            // it buy.
            if (music.price != 0 && music.priceCredit != 0) {
                Utils.show(false, findCachedView(ViewIds.rl_media_music_download_click) as LinearLayout)
            } else {
                Utils.show(true, findCachedView(ViewIds.rl_media_music_download_click) as LinearLayout)
            }
        } else if (music.userLog!!.bought == true) {
            // Bought and not stored locally: both the download button and the controller show.
            Utils.show(true, findCachedView(ViewIds.rl_media_music_download_click) as LinearLayout)
            Utils.show(true, findCachedView(ViewIds.ll_music_controller) as LinearLayout)
        }

        // A copy with the audio suffix is played first, then one with the video suffix. With
        // neither, music.link.link is streamed, or an empty string when it is null.
        if (getVitrinMusicFolderPath(music.title!!, extension).exists() && music.price != 0) {
            playLocalAudio()
        } else if (getVitrinMusicFolderPath(music.title!!, extension).exists()) {
            playLocalAudio()
        } else if (getVitrinMusicFolderPath(music.title!!, videoExtension).exists()) {
            playLocalVideo()
        } else {
            initPlayer(music.link.link ?: "", music, PlaybackMediaType.TYPE_AUDIO_ONLINE)
        }

        (findCachedView(ViewIds.rl_media_music_download_click) as LinearLayout).setOnClickListener {
            // Dispatches on the button's current text. download asks for write permission and
            // starts a download, the pause label pauses downloadId, the resume label resumes it,
            // and buy calls purchase with no type. Texts are compared with getString, so labels
            // set elsewhere must come from the same string ids.
            if ((findCachedView(ViewIds.tv_media_music_download_click) as MTextViewBold).text == getString(StringIds.download)) {
                checkPermission()
            } else if ((findCachedView(ViewIds.tv_media_music_download_click) as MTextViewBold).text == getString(StringIds.download_pause)) {
                (findCachedView(ViewIds.tv_media_music_download_click) as MTextViewBold).text = getString(StringIds.download_resume)
                com.downloader.PRDownloader.pause(downloadId)
            } else if ((findCachedView(ViewIds.tv_media_music_download_click) as MTextViewBold).text == getString(StringIds.download_resume)) {
                (findCachedView(ViewIds.tv_media_music_download_click) as MTextViewBold).text = getString(StringIds.download_pause)
                com.downloader.PRDownloader.resume(downloadId)
            } else if ((findCachedView(ViewIds.tv_media_music_download_click) as MTextViewBold).text == getString(StringIds.buy)) {
                purchase()
            }
        }

        (findCachedView(ViewIds.tv_price_music) as MTextViewBold).setOnClickListener {
            // Only the two-price label opens the price dialog; single prices and free do nothing
            // on tap.
            if ((findCachedView(ViewIds.tv_price_music) as MTextViewBold).text == getString(StringIds.price_options)) {
                showPriceDialog()
            }
        }
    }

    /**
     * Indirection used by bindView; it only builds the tabs.
     */
    private fun onPlaybackSetup() {
        setupViewPager()
    }

    /**
     * Examples: price 5000 and credit 50 shows the options label and hides the controller and
     * download area. 0 and 0 shows free. 5000 and 0 shows the currency price and hides the
     * controller. 0 and 50 shows the credit price with the gift icon and hides the controller.
     */
    private fun bindPrice(utils: Utils) {
        if (music.price != 0 && music.priceCredit != 0) {
            (findCachedView(ViewIds.tv_price_music) as MTextViewBold).text = getString(StringIds.price_options)
            utils.show(false, findCachedView(ViewIds.ll_music_controller) as LinearLayout)
            utils.show(false, findCachedView(ViewIds.rl_media_music_download_click) as LinearLayout)
        } else if (music.price == 0 && music.priceCredit == 0) {
            (findCachedView(ViewIds.tv_price_music) as MTextViewBold).text = getString(StringIds.free)
        } else if (music.price != 0) {
            (findCachedView(ViewIds.tv_price_music) as MTextViewBold).text =
                music.price.toString() + " " + getString(StringIds.currency_unit)
            utils.show(false, findCachedView(ViewIds.ll_music_controller) as LinearLayout)
        } else if (music.priceCredit != 0) {
            utils.show(true, findCachedView(ViewIds.ic_gift_music) as AppCompatImageView)
            (findCachedView(ViewIds.tv_price_music) as MTextViewBold).text =
                music.priceCredit.toString() + " " + getString(StringIds.credit_unit)
            utils.show(false, findCachedView(ViewIds.ll_music_controller) as LinearLayout)
        }
    }

    /**
     * Not bought with a nonzero price shows buy. Not bought with price 0 shows buy only when
     * priceCredit is nonzero, otherwise download. Bought, or a null bought, shows download.
     */
    private fun bindStatus() {
        if (music.userLog!!.bought == false && music.price != 0) {
            (findCachedView(ViewIds.tv_media_music_download_click) as MTextViewBold).text = getString(StringIds.buy)
        } else if (music.userLog!!.bought == false) {
            if (music.priceCredit != 0) {
                (findCachedView(ViewIds.tv_media_music_download_click) as MTextViewBold).text = getString(StringIds.buy)
            } else {
                (findCachedView(ViewIds.tv_media_music_download_click) as MTextViewBold).text = getString(StringIds.download)
            }
        } else {
            (findCachedView(ViewIds.tv_media_music_download_click) as MTextViewBold).text = getString(StringIds.download)
        }
    }

    /**
     * Asks for write permission, then in onFinish shows the progress bar and percent and starts
     * the download. When link.server matches the alternate provider, it first looks up the audio
     * URL. Otherwise it builds the URL from the streaming base and the link id. Example: base "B",
     * id "42", extension ".mp3" gives "B42/42.mp3".
     */
    fun checkPermission() {
        val permissions = ArrayList<PermissionItem>()
        permissions.add(
            PermissionItem(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(StringIds.storage_permission),
                DrawableIds.ic_storage
            )
        )
        MPermission.create(this)
            .title(getString(StringIds.permission_title))
            .permissions(permissions)
            .msg(getString(StringIds.permission_message))
            .animStyle(StyleIds.dialog_animation)
            .checkMutiPermission(object : PermissionCallback {
                override fun onClose() {
                }

                @SuppressLint("SetTextI18n")
                override fun onFinish() {
                    Utils.show(true, findCachedView(ViewIds.pb_download_music)!!)
                    Utils.show(true, findCachedView(ViewIds.tv_media_music_download_percent) as MTextViewBold)
                    if (music.link!!.server == StreamProvider.Abr_arvan.value) {
                        fetchAbrArvanAudio(music.link!!.id!!)
                    } else {
                        // The current extension field is used for both the URL and the saved file
                        // name.
                        val url = "${DataLoader.getInstance().getStreamingMedia()}${music.link!!.id}/" +
                                "${music.link!!.id}$extension"
                        downloadMusic(url, extension)
                    }
                }

                override fun onDeny(permission: String, position: Int) {}
                override fun onGuarantee(permission: String, position: Int) {
                }
            })
    }

    init {
        MoreAdapter()
        MoreAdapter()
        MoreAdapter()
        DownloadTask()
    }

    /**
     * layoutDirection exists from API 17, hence the check. It is set before super.onCreate so the
     * content is laid out left-to-right.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= 17) {
            window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        }
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_music_player)
        // Called on the helper class before bindView builds this screen's own helper.
        MediaPlaybackHelper.release()
        // The item must carry an id, since fetchMusicDetail sends music.id!!.
        music = DataLoader.getInstance().getVitrinMusic()
        (findCachedView(ViewIds.imv_vitrin_header) as AppCompatImageView).setBackgroundResource(ColorRes.header_background)
        Utils.show(true, findCachedView(ViewIds.imv_vitrin_bookmark) as AppCompatImageView)
        // Stays visible until fetchMusicDetail gets status 1 and hides it.
        Utils.show(true, findCachedView(ViewIds.pv_music_player_loading)!!)
        val statusBarColor = resources.getColor(ColorRes.status_bar)
        StatusBarUtil.setColor(this, statusBarColor, 0)
        StatusBarUtil.setLightMode(this)
        (findCachedView(ViewIds.imv_vitrin_back) as AppCompatImageView).setOnClickListener {
            onBackPressed()
        }
        // Starts the only load; the rest of the screen waits for its response.
        fetchMusicDetail()
    }

    /**
     * Returns the cached view for id i, or looks it up and caches it. Only non-null results are
     * stored, so a missing id is searched again on each call. The cache belongs to this instance;
     * recreate builds a new activity with an empty one.
     */
    fun findCachedView(i: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![i]
        if (view != null) return view
        view = findViewById(i)
        if (view != null) {
            viewCache!![i] = view
        }
        return view
    }

    /**
     * onStartOrResume() is empty, so calling it has no effect.
     */
    internal class NoOpFirstCallback : OnStartOrResumeListener {
        override fun onStartOrResume() {

        }
    }

    /**
     * Pause listener whose method does nothing.
     */
    internal class NoOpSecondCallback : OnPauseListener {
        override fun onPause() {

        }
    }

    /**
     * Cancel listener whose method does nothing.
     */
    internal class NoOpThirdCallback : OnCancelListener {
        override fun onCancel() {

        }
    }


    /**
     * Page change listener with empty methods.
     */
    internal class PageChangeListener : ViewPager.OnPageChangeListener {

        override fun onPageSelected(position: Int) {


        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageScrollStateChanged(state: Int) {

        }
    }

    /**
     * Tab selection listener with empty methods.
     */
    internal class TabChangeListener : TabLayout.OnTabSelectedListener {

        override fun onTabSelected(tab: TabLayout.Tab?) {

        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {

        }

        override fun onTabReselected(tab: TabLayout.Tab?) {

        }
    }

    /**
     * Button callbacks that only dismiss the dialog they are attached to; the four classes below
     * do the same.
     */
    internal class ThirdDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    internal class SecondDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    internal class FirstDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    internal class FourthDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }

    internal class FifthDismissCallback : BottomDialog.ButtonCallback {
        override fun onClick(dialog: BottomDialog) {
            dialog.dismiss()
        }
    }
}
