/*
 * Shows one catalog book, loads its full record from the server, and drives its purchase,
 * download, reading and bookmark actions. The screen starts from the book DataLoader has selected
 * and refreshes it through loadBookDetail. showBookDetail then paints the views, builds the
 * comment and detail tabs and picks the text of the main action label. That label doubles as the
 * screen's state: its click handler compares the text with string resources to choose between
 * buying, picking a payment method, downloading, pausing, resuming or reading. A wallet payment or
 * a point purchase ends in the storage permission check that starts the download, and a finished
 * download is opened as PDF or EPUB by its extension and then reported to the server.
 */
package ir.braderio.teentaak.View.Activity.Vitrin

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.main.AppConfig
import app.main.ColorRes
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.StringIds
import app.main.R.style as StyleIds
import app.main.ViewIds
import app.settings.EventKeys
import app.settings.MainViewHolder
import app.settings.getBookFile
import app.model.types.VitrinType as MediaType
import app.model.types.PriceType
import app.navigation.support.ErrorFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import ir.braderio.teentaak.View.Activity.Vitrin.DownloadEndListener
import app.download.DownloadError
import ir.braderio.teentaak.View.Activity.Vitrin.DownloadErrorListener
import app.download.DownloadListener
import app.download.DownloadProgress
import ir.braderio.teentaak.View.Activity.Vitrin.DownloadStartListener
import app.download.Downloader
import app.download.ProgressListener
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.TabPagerAdapter
import ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin.TagAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.getFileExtension
import ir.braderio.teentaak.Controller.Extention.extensionOf
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Extention.shareItem
import ir.braderio.teentaak.Controller.Extention.showProductDialog
import ir.braderio.teentaak.Controller.Http.ApiProvider.ApiClient
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.ResponseData
import ir.braderio.teentaak.Model.catalog.Book
import ir.braderio.teentaak.Model.catalog.BookWrapper
import ir.braderio.teentaak.View.Fragment.Content.Market.BookDetailFragment
import ir.braderio.teentaak.View.Fragment.Content.Market.ProductComment.ProductCommentFragment
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.PDF.PDFView
import ir.norsabex.lib.Permission.MPermission
import ir.norsabex.lib.Permission.PermissionCallback
import ir.norsabex.lib.Permission.PermissionItem
import ir.norsabex.lib.R
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid
import ir.norsabex.lib.View.StatusBarUtil
import kotlinx.android.synthetic.main.activity_book_detail.*
import java.io.File
import java.util.ArrayList
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Retrofit delivers enqueue callbacks on the main thread on Android, which is why every server
 * callback in this activity updates its views directly.
 */
class BookDetailActivity : AppCompatActivity() {
    /**
     * Rebuilt on each setupTabs call; the pager's page count and the tab titles are read from it.
     */
    private var pagerAdapter: TabPagerAdapter? = null
    private val bookAdapter = MoreAdapter()
    private val listAdapter = MoreAdapter()
    /**
     * Starts as an empty Book, is replaced in onCreate by DataLoader's selected book and then by
     * the server copy in loadBookDetail. Its id must be non-null before loadBookDetail runs,
     * because the request reads book.id with !!.
     */
    private var book = Book()
    /**
     * Reused for every render: showBookDetail clears it, registers the tag layout and loads
     * book.tags again.
     */
    private val tagAdapter = MoreAdapter()
    private val moreAdapter = MoreAdapter()

    /**
     * Mirrors the server's bookmark flag. It is set from book.userLog.bookmarked in showBookDetail
     * and flipped only after setBookmark gets a success status, so the bookmark icon's click
     * always sends the opposite of this value.
     */
    private var isBookmarked = false
    /**
     * Id returned by Downloader.start. Pause, resume and the pause in onDestroy all act on it, and
     * it stays 0 until a download has been started.
     */
    private var downloadId = 0
    /**
     * Whole data object of the detail response, parsed into BookWrapper and handed to the details
     * tab together with the book.
     */
    private var bookInfo = BookWrapper()
    /**
     * This suffix is appended to the book title to form the local file name. It starts as ".pdf"
     * and is replaced by the book link's extension in showBookDetail. The download target and every
     * getBookFile lookup (the downloads list's title + ".pdf"/".epub" too) use the same title +
     * bookFileName pair, or an existing file won't be found.
     */
    private var bookFileName = ".pdf"

    /**
     * Set by a wallet payment: the next loaded detail switches the label to downloading and
     * starts the permission check that leads to the download.
     */
    private var downloadAfterLoad = false

    /**
     * Opens the screen as a new task so that a non-activity context can launch it. The book to
     * show must already be selected in DataLoader, because onCreate reads it from there.
     */
    companion object Starter {
        fun start2(context: Context) {
            val intent = Intent(context, BookDetailActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    /**
     * Holds the two tab titles. It is cleared before each fill so that repeated setupTabs calls
     * don't duplicate them.
     */
    private var tabTitles = ArrayList<String>()

    /**
     * Builds the two tabs from the current book and bookInfo: index 0 is the comment list and
     * index 1 the details page. It runs at the end of each showBookDetail, so every reload gets
     * fresh fragments holding the latest data. Any exception here is printed and the rest of the
     * tab setup is skipped.
     */
    @SuppressLint("WrongViewCast")
    private fun setupTabs() {

        try {
            tabTitles.clear()
            tabTitles.addAll(listOf<String>(getString(StringIds.comments), getString(StringIds.details)))
            val fragments = ArrayList<BaseFragment>()
            for (position in tabTitles.indices) {
                if (position == 0) {

                    fragments.add(
                        ProductCommentFragment.newInstance(book)
                    )
                } else if (position == 1) {


                    fragments.add(
                        BookDetailFragment.newInstance(book, bookInfo)
                    )


                }

            }
            pagerAdapter = TabPagerAdapter(
                supportFragmentManager,
                fragments,
                tabTitles
            )
            // The limit equals the adapter's page count, so every page stays alive while the user
            // switches tabs.
            viewPager.offscreenPageLimit = pagerAdapter!!.count
            this.viewPager.adapter = pagerAdapter
            // The count is one past the last index. ViewPager clamps it to the last page, so the
            // pager opens on the last tab, which is the details page when the adapter holds the
            // two fragments above.
            this.viewPager.currentItem = pagerAdapter!!.count
            tab_layout.setupWithViewPager(viewPager)

            //this method is use to set Tab Mode
            tab_layout.tabMode = TabLayout.MODE_FIXED
            // Titles are written again from the adapter after setupWithViewPager, so each tab's
            // text follows getTabTitle for its position.
            for (i in 0 until tab_layout.tabCount) {
                val view = tab_layout.getTabAt(i)
                view!!.text = pagerAdapter!!.getTabTitle(i)
            }
            tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {

                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {

                }

                override fun onTabSelected(tab: TabLayout.Tab?) {

                }


            })
            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {


                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {


                }

                override fun onPageSelected(position: Int) {


                }
            })


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Downloads book.link into AppConfig.booksDir under title + bookFileName, the same name
     * getBookFile resolves when checking for or opening the file. Nothing happens when book.link
     * is null. The caller in checkPermission sets the label to downloading and shows the progress
     * views first; this method hides them again only on completion or error. Any exception while
     * setting up the download is swallowed.
     */
    private fun startDownload() {
        try {
            DataLoader.getInstance().prepareDownload()
            book.link?.let {
                val downloader = Downloader.create(
                    it.link,
                    AppConfig.booksDir,
                    book.title + bookFileName
                )
                    .build()
                downloader.onStart(object : DownloadStartListener {
                    override fun onStart() {
                    }
                })
                downloader.onEnd(object : DownloadEndListener {
                    override fun onEnd() {
                    }
                })
                downloader.onError(object : DownloadErrorListener {
                    override fun onError() {
                    }
                })
                downloader.onProgress(object : ProgressListener {
                    override fun onProgress(progress: DownloadProgress?) {
                        try {
                            // Percentage of bytes received. For example, 2,500,000 of 10,000,000
                            // gives 25, which fills the bar to 25 and is shown after a percent
                            // sign. A failing update, such as one with a null progress, is
                            // swallowed and the download carries on.
                            val progress2 = progress!!.downloaded * 100 / progress.total
                            pb_download_book.progress = progress2.toFloat()
                            pb_download_book.setProgressColor(resources.getColor(ColorRes.download_progress))
                            tv_media_book_download_percent.text = "%" + progress2.toString()

                        } catch (e: Exception) {
                        }
                    }

                })
                // The id returned here is what the pause and resume branches of the action label
                // and onDestroy act on.
                downloadId = downloader.start(object : DownloadListener {
                    @SuppressLint("ResourceType")
                    override fun onComplete() {
                        // The label becomes read so that the next click opens the file. The file
                        // is then opened by its extension straight away, and the download is
                        // reported with downloadBook. An exception at any step, for example a null
                        // title, is printed and skips the later steps, including the report.
                        try {
                            tv_media_book_download_click.text = getString(StringIds.read)
                            pb_download_book.visibility = View.INVISIBLE
                            Utils.show(false, tv_media_book_download_percent)
                            book.title!!.let {
                                var file = File(getBookFile(it, bookFileName).toString())
                                FileProvider.getUriForFile(
                                    this@BookDetailActivity,
                                    packageName + ".provider",
                                    file
                                )
                                // getFileExtension is compared with a leading dot. Any extension
                                // other than .pdf or .epub opens nothing, but the report below
                                // still goes out.
                                if (getFileExtension(file) == ".pdf") {
                                    openPdf(file)

                                } else if (getFileExtension(file) == ".epub") {
                                    openEpub(file)

                                }
                                // The report runs after the reader has been launched, and only
                                // when both title and id are present.
                                downloadBook(book.id!!)
                            }


                        } catch (e: Exception) {
                            e.printStackTrace()

                        }
                    }

                    // On failure the label returns to download, so one more click on it runs the
                    // whole permission-and-download path again.
                    override fun onError(error: DownloadError?) {
                        tv_media_book_download_click.text = getString(StringIds.download)
                        pb_download_book.visibility = View.INVISIBLE
                        Utils.show(false, tv_media_book_download_percent)
                        Utils.showMessage(this@BookDetailActivity, getString(StringIds.server_error), "", getString(StringIds.ok))
                    }
                })
            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Reports a finished download to the server as two form fields: the book id and the fixed
     * value "1". Nothing is shown on success. A transport failure or a status code other than 1
     * shows a message, and an unsuccessful HTTP response or an empty body passes silently.
     */
    fun downloadBook(id: String) {
        // The parameter is shadowed here; from this line on, id is the form body, not the string.
        val id =
            RequestBody.create(MultipartBody.FORM, id)
        val value =
            RequestBody.create(MultipartBody.FORM, "1")

        val apiService =
            ApiClient.getApiService()
        apiService.downloadVitrinBook(id, value).enqueue(object : Callback<JsonObject> {
            @SuppressLint("SetTextI18n")
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                Utils.showMessage(this@BookDetailActivity, getString(StringIds.server_error), "", getString(StringIds.ok))

            }

            @SuppressLint("SetTextI18n")
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful && response.body() != null) {
                    val j = response.body() as JsonObject
                    val status = j.parseCheck().code
                    // Only status code 1 counts as success; a missing code is handled the same way
                    // as an error code, and the server's error message is shown.
                    if (status == null || status != 1) {
                        Utils.showMessage(
                            this@BookDetailActivity,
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
     * Fetches the full record for book.id, replaces book and bookInfo with it and repaints through
     * showBookDetail. A transport failure puts ErrorFragment over the main view with a retry that
     * calls this method again. A status other than 1 shows the server's message. payByWallet also
     * calls this after a payment, setting downloadAfterLoad first so that the reload ends in the
     * download. Exceptions while parsing or painting are printed and stop the rest of the repaint.
     */
    fun loadBookDetail() {
        kotlin.run { Utils.show(true, pv_book_detail_loading) }
        ApiClient.getApiService().getVitrinBookDetail(book.id!!)
            .enqueue(object : Callback<JsonObject> {
                @SuppressLint("SetTextI18n")
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    ErrorFragment.show(
                        ViewIds.mainView,
                        this@BookDetailActivity,
                        getString(StringIds.connection_error_message)
                    ) {
                        // The retry reloads the same book.id, with the loading view shown again at
                        // the start.
                        loadBookDetail()
                    }
                }

                @SuppressLint("SetTextI18n")
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful && response.body() != null) {
                        try {
                            // The loading view is hidden for every HTTP success with a body,
                            // before the status is read, so an error reply doesn't leave it
                            // spinning.
                            kotlin.run { Utils.show(false, pv_book_detail_loading) }
                            val j = response.body() as JsonObject
                            val status = j.parseCheck().code
                            if (status == null || status != 1) {
                                Utils.showMessage(
                                    this@BookDetailActivity,
                                    response.body()!!.getErrors().message.toString(),
                                    "",
                                    getString(StringIds.ok)
                                )
                            } else {


                                kotlin.run { Utils.show(false, pv_book_detail_loading) }
                                // The book itself sits under items in the data object, while
                                // BookWrapper below is parsed from the whole data object.
                                var bookData = getData(response.body()!!)["items"]
                                book = ExpensiveObject.mGson.fromJson(
                                    bookData.asJsonObject,
                                    Book().javaClass
                                )
                                bookInfo = ExpensiveObject.mGson.fromJson(
                                    getData(response.body()!!),
                                    BookWrapper().javaClass
                                )
                                // Painting happens before the pending download is started, so
                                // bookFileName already holds the extension of the fresh link when
                                // the download name is built.
                                showBookDetail()
                                if (downloadAfterLoad) {
                                    // Cleared before the download is started, so a later reload,
                                    // such as a retry, does not start a second one.
                                    downloadAfterLoad = false
                                    tv_media_book_download_click.text = getString(StringIds.downloading)
                                    Utils.show(true, pb_download_book)
                                    Utils.show(true, tv_media_book_download_percent)
                                    checkPermission()
                                }



                            }

                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            })

    }


    /**
     * Starts a purchase. With no type, a book with a cash price goes to the wallet balance check,
     * and any other book goes straight to the point-purchase dialog. PriceType.price forces the
     * balance check and PriceType.price_credit forces the point dialog; this is how
     * showPriceDialog's two choices arrive here. Any other type does nothing.
     */
    fun purchase(type: String = "") {
        if (type == "") {
            // Example: a price of 3000 takes the balance check below, while a price of 0 opens the
            // point dialog in the else branch.
            if (book.price != 0) {
                run {
                    ApiClient.getApiService().getWalletBalance()
                        .enqueue(object : Callback<JsonObject> {
                            @SuppressLint("SetTextI18n")
                            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                                Utils.showMessage(this@BookDetailActivity, getString(StringIds.server_error), "", getString(StringIds.ok))

                            }

                            @SuppressLint("SetTextI18n")
                            override fun onResponse(
                                call: Call<JsonObject>,
                                response: Response<JsonObject>
                            ) {
                                kotlin.run { Utils.show(false, pv_book_detail_loading) }
                                if (response.isSuccessful && response.body() != null) {
                                    val j = response.body() as JsonObject
                                    val status = j.parseCheck().code
                                    if (status == null || status != 1) {
                                        Utils.showMessage(
                                            this@BookDetailActivity,
                                            response.body()!!.getErrors().message.toString(),
                                            "",
                                            getString(StringIds.ok)
                                        )
                                    } else {

                                        // The balance is kept as text on book.wallet so that
                                        // showWalletDialog can compare against it later;
                                        // book.wallet must be non-null here. The balance is read
                                        // with toInt, so the server is expected to send integer
                                        // text.
                                        book.wallet!!.balance =
                                            getData(response.body()!!)["balance"].asString
                                        // The wallet route needs enough balance and a balance
                                        // other than "0". A price of 3000 with a balance of "5000"
                                        // opens the wallet dialog, while a balance of "2000" opens
                                        // showProductDialog for the book instead.
                                        if (book.price <= getData(response.body()!!)["balance"].asString.toInt()
                                            && getData(response.body()!!)["balance"].asString != "0"
                                        ) {
                                            showWalletDialog()

                                        } else {


                                            showProductDialog(
                                                this@BookDetailActivity,
                                                book.id!!,
                                                MediaType.vitrin_book.value!!
                                            )
                                        }
                                    }

                                }


                            }
                        })
                }
            } else {
                // Point purchase. autoDismiss is off and the dialog can't be cancelled, so it
                // closes only on skip or when buyByPoint returns an HTTP success. A transport
                // failure shows a message and leaves the dialog open for another try.
                BottomDialog.Builder(this)
                    .setContent(
                        getString(StringIds.wallet_message_dialog)
                    )
                    .setNegativeText(getString(StringIds.yes))
                    .setNegativeTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                    .setPositiveText(getString(StringIds.skip))
                    .autoDismiss(false)
                    .setCancelable(false)
                    .onNegative(
                        object : BottomDialog.ButtonCallback {
                            @RequiresApi(Build.VERSION_CODES.FROYO)
                            override fun onClick(dialog: BottomDialog) {
                                ApiClient.getApiService().buyByPoint(
                                    DataLoader.getInstance().buyByPointParams(
                                        book.id.toString(),
                                        MediaType.vitrin_book.value,
                                        ""
                                    )
                                )
                                    .enqueue(object : Callback<JsonObject> {
                                        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                                            Utils.showMessage(this@BookDetailActivity, getString(StringIds.server_error), "", getString(StringIds.ok))

                                        }

                                        override fun onResponse(
                                            call: Call<JsonObject>,
                                            response: Response<JsonObject>
                                        ) {
                                            kotlin.run { Utils.show(false, pv_book_detail_loading) }
                                            if (response.isSuccessful && response.body() != null) {
                                                // Dismissed on any HTTP success, including a non-1
                                                // status, before the status is read.
                                                dialog.dismiss()
                                                val j = response.body() as JsonObject
                                                val status = j.parseCheck().code
                                                if (status == null || status != 1) {
                                                    Utils.showMessage(
                                                        this@BookDetailActivity,
                                                        response.body()!!.getErrors().message.toString(),
                                                        "",
                                                        getString(StringIds.ok)
                                                    )
                                                } else {

                                                    // After a point purchase the label switches before
                                                    // the permission check. onFinish in checkPermission
                                                    // sets the same state and then starts the download.
                                                    tv_media_book_download_click.text = getString(StringIds.downloading)
                                                    Utils.show(true, pb_download_book)
                                                    Utils.show(true, tv_media_book_download_percent)

                                                    checkPermission()


                                                }


                                            }


                                        }
                                    })


                            }


                        })
                    .onPositive(object : BottomDialog.ButtonCallback {
                        @RequiresApi(Build.VERSION_CODES.FROYO)
                        override fun onClick(dialog: BottomDialog) {
                            dialog.dismiss()
                        }

                    }).show()
            }
        } else if (type == PriceType.price.name) {
            // Same balance check, and the same choice between the wallet dialog and
            // showProductDialog, as the no-type branch for a cash-priced book.
            run {
                ApiClient.getApiService().getWalletBalance()
                    .enqueue(object : Callback<JsonObject> {
                        @SuppressLint("SetTextI18n")
                        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                            Utils.showMessage(this@BookDetailActivity, getString(StringIds.server_error), "", getString(StringIds.ok))

                        }

                        @SuppressLint("SetTextI18n")
                        override fun onResponse(
                            call: Call<JsonObject>,
                            response: Response<JsonObject>
                        ) {
                            kotlin.run { Utils.show(false, pv_book_detail_loading) }
                            if (response.isSuccessful && response.body() != null) {
                                val j = response.body() as JsonObject
                                val status = j.parseCheck().code
                                if (status == null || status != 1) {
                                    Utils.showMessage(
                                        this@BookDetailActivity,
                                        response.body()!!.getErrors().message.toString(),
                                        "",
                                        getString(StringIds.ok)
                                    )
                                } else {

                                    book.wallet!!.balance =
                                        getData(response.body()!!)["balance"].asString
                                    if (book.price <= getData(response.body()!!)["balance"].asString.toInt()
                                        && getData(response.body()!!)["balance"].asString != "0"
                                    ) {
                                        showWalletDialog()

                                    } else {


                                        showProductDialog(
                                            this@BookDetailActivity,
                                            book.id!!,
                                            MediaType.vitrin_book.value!!
                                        )
                                    }
                                }

                            }


                        }
                    })
            }
        } else if (type == PriceType.price_credit.name) {
            // Same point-purchase dialog as the no-type branch, opened here whatever the cash
            // price is.
            BottomDialog.Builder(this)
                .setContent(
                    getString(StringIds.wallet_message_dialog)
                )
                .setNegativeText(getString(StringIds.yes))
                .setNegativeTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                .setPositiveText(getString(StringIds.skip))
                .autoDismiss(false)
                .setCancelable(false)
                .onNegative(
                    object : BottomDialog.ButtonCallback {
                        @RequiresApi(Build.VERSION_CODES.FROYO)
                        override fun onClick(dialog: BottomDialog) {
                            ApiClient.getApiService().buyByPoint(
                                DataLoader.getInstance().buyByPointParams(
                                    book.id.toString(),
                                    MediaType.vitrin_book.value,
                                    ""
                                )
                            )
                                .enqueue(object : Callback<JsonObject> {
                                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                                        Utils.showMessage(this@BookDetailActivity, getString(StringIds.server_error), "", getString(StringIds.ok))

                                    }

                                    override fun onResponse(
                                        call: Call<JsonObject>,
                                        response: Response<JsonObject>
                                    ) {
                                        kotlin.run { Utils.show(false, pv_book_detail_loading) }
                                        if (response.isSuccessful && response.body() != null) {
                                            dialog.dismiss()
                                            val j = response.body() as JsonObject
                                            val status = j.parseCheck().code
                                            if (status == null || status != 1) {
                                                Utils.showMessage(
                                                    this@BookDetailActivity,
                                                    response.body()!!.getErrors().message.toString(),
                                                    "",
                                                    getString(StringIds.ok)
                                                )
                                            } else {

                                                tv_media_book_download_click.text = getString(StringIds.downloading)
                                                Utils.show(true, pb_download_book)
                                                Utils.show(true, tv_media_book_download_percent)
                                                checkPermission()
                                            }


                                        }


                                    }
                                })


                        }


                    })
                .onPositive(object : BottomDialog.ButtonCallback {
                    @RequiresApi(Build.VERSION_CODES.FROYO)
                    override fun onClick(dialog: BottomDialog) {
                        dialog.dismiss()
                    }

                }).show()
        }
    }


    /**
     * Charges the wallet for this book through getWalletReduce. A transport failure or a status
     * other than 1 only shows a message. The loading view that showWalletDialog showed is hidden
     * on any HTTP success with a body, and loadBookDetail shows it again for the reload.
     */
    fun payByWallet() {
        ApiClient.getApiService().getWalletReduce(
            DataLoader.getInstance().walletReduceParams(
                book.id.toString(),
                MediaType.vitrin_book.value
            )
        )
            .enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Utils.showMessage(this@BookDetailActivity, getString(StringIds.server_error), "", getString(StringIds.ok))

                }

                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    if (response.isSuccessful && response.body() != null) {
                        kotlin.run { Utils.show(false, pv_book_detail_loading) }
                        val j = response.body() as JsonObject
                        val status = j.parseCheck().code
                        if (status == null || status != 1) {

                            Utils.showMessage(
                                this@BookDetailActivity,
                                response.body()!!.getErrors().message.toString(),
                                "",
                                getString(StringIds.ok)
                            )

                        } else {
                            // The book is loaded again on this screen, so its bought state comes
                            // from the server; once it is shown, the label switches to downloading
                            // and the permission check leads to the download.
                            downloadAfterLoad = true
                            loadBookDetail()
                        }
                    }

                }
            })

    }

    /**
     * Paints the views from the current book and wires the click handlers. It expects
     * book.link.link, thumbnail, logs.rate, userLog.bought, userLog.bookmarked, tags and title to
     * be present; a null in any of them throws. It is called after each detail load and on every
     * hideLoading event. Each call replaces the click listeners rather than adding new ones.
     */
    @SuppressLint("ResourceType", "SetTextI18n")
    fun showBookDetail() {
        Utils.show(true, imv_vitrin_share)
        // The header title gets the book title but stays hidden; only the share icon shows in the
        // header.
        Utils.show(false, tv_vitrin_header_title)
        tv_vitrin_header_title.text = book.title
        imv_vitrin_share.setOnClickListener {
            shareItem(
                this@BookDetailActivity,
                0,
                "",
                book.id!!,
                MediaType.vitrin_book.value!!, ""
            )

        }
        tv_title_book.text = book.title
        // Must run before the getBookFile checks below, so that they look for the file under the
        // extension of the current link.
        bookFileName = book.link!!.link!!.extensionOf()

        imv_thumbnail_book.loadImage(this@BookDetailActivity, book.thumbnail!!, pv_loading_pic_book)
        // The filter view gets a background only when settings, thumbnail and gradient are all
        // present.
        book.settings?.thumbnail?.gradient?.applyBackground(imvThumbnailBookFilter)
        tv_point_book.text = book.logs!!.rate!!.toString()
        tv_publisher_book.text = getString(StringIds.publisher) + " " + book.author
        // First pass at the label, for a book that has both a cash and a point price. A bought
        // book shows read or download depending on whether the file exists; an unbought one shows
        // payment_method. The price text is hidden in both cases. One-price and free books only
        // get their price text here; their label is set after the tabs.
        if (book.price != 0 && book.priceCredit != 0) {
            if (book.userLog!!.bought!!) {
                Utils.show(false, tv_price_book)
                if (getBookFile(book.title!!, bookFileName).exists()) {
                    tv_media_book_download_click.text = getString(StringIds.read)
                } else {
                    tv_media_book_download_click.text = getString(StringIds.download)

                }
            } else {
                Utils.show(false, tv_price_book)
                tv_media_book_download_click.text = getString(StringIds.payment_method)
            }
        } else if (book.price == 0 && book.priceCredit == 0) {
            tv_price_book.text = getString(StringIds.free)
        } else if (book.price != 0) {

            tv_price_book.text = book.price.toString() + " " + getString(StringIds.currency)
        } else if (book.priceCredit != 0) {
            Utils.show(true, ic_gift)
            tv_price_book.text = "${book.priceCredit} " + getString(StringIds.points)
        }
        tagAdapter.removeAllData()
        rc_media_book_tag.adapter = tagAdapter
        rc_media_book_tag.layoutManager =
            RtlGrid(this@BookDetailActivity, 1, RecyclerView.HORIZONTAL, false)
        tagAdapter.register(
            RegisterItem(
                LayoutIds.item_tag,
                TagAdapter::class.java
            )
        )
        tagAdapter.startAnimPosition(1)
        tagAdapter.loadData(book.tags!!)
        tagAdapter.attachTo(rc_media_book_tag)
        if (book.tags!!.size > 0) {
            Utils.show(true, ll_category)
        } else {
            Utils.show(false, ll_category)

        }
        setupTabs()
        // Final label. A book with both prices keeps the first pass, with an unbought one set to
        // payment_method again. Otherwise an unbought book with either price gets buy, and a
        // bought or free book gets read when its file exists, or download when it doesn't.
        // Example: price 0 and priceCredit 0 skips both buy checks and reaches the file check.
        if (book.priceCredit != 0 && book.price != 0) {
            if (!book.userLog!!.bought!!) {
                tv_media_book_download_click.text = getString(StringIds.payment_method)

            }
        } else {
            if (book.userLog!!.bought == false && book.price != 0) {
                tv_media_book_download_click.text = getString(StringIds.buy)

            } else {
                if (book.userLog!!.bought == false && book.priceCredit != 0) {
                    tv_media_book_download_click.text = getString(StringIds.buy)


                } else {
                    if (getBookFile(book.title!!, bookFileName).exists()) {
                        tv_media_book_download_click.text = getString(StringIds.read)

                    } else {
                        tv_media_book_download_click.text = getString(StringIds.download)

                    }
                }
            }
        }

        // The label text is the state. Each branch compares it with a string resource, so the
        // label must hold exactly one of these texts for a click to do anything; a text matching
        // none of them is ignored.
        ll_media_book_download_click.setOnClickListener {

            if (tv_media_book_download_click.text == getString(StringIds.download)) {

                checkPermission()

            } else if (tv_media_book_download_click.text == getString(StringIds.downloading)) {


                // Pausing and resuming only change the label and act on downloadId; the progress
                // views keep their last values.
                tv_media_book_download_click.text = getString(StringIds.paused)
                Downloader.pause(downloadId)

            } else if (tv_media_book_download_click.text == getString(StringIds.paused)) {


                tv_media_book_download_click.text = getString(StringIds.downloading)
                Downloader.resume(downloadId)

            } else if (tv_media_book_download_click.text == getString(StringIds.read)) {
                // The file is opened only if getBookFile still finds it. If it has been removed,
                // the click does nothing and the label stays read.
                pb_download_book.visibility = View.INVISIBLE
                Utils.show(false, tv_media_book_download_percent)
                if (getBookFile(book.title!!, bookFileName).exists()) {
                    var file = File(getBookFile(book.title!!, bookFileName).toString())
                    FileProvider.getUriForFile(
                        this@BookDetailActivity,
                        packageName + ".provider",
                        file
                    )
                    if (getFileExtension(file) == ".pdf") {
                        openPdf(file)

                    } else if (getFileExtension(file) == ".epub") {
                        openEpub(file)

                    }
                }
            } else if (tv_media_book_download_click.text == getString(StringIds.buy)) {
                purchase()

            } else if (tv_media_book_download_click.text == getString(StringIds.payment_method)) {
                // payment_method is the label for an unbought book with both prices; the dialog
                // lets the user pick cash or points.
                showPriceDialog()
            }

        }
        // With platform code "0" the whole action area is hidden and made non-clickable, so none
        // of the label's branches can run.
        if (AppConfig.platformCode == "0") {
            Utils.show(false, ll_media_book_download_click)
            ll_media_book_download_click.isClickable = false
        } else {
            Utils.show(true, ll_media_book_download_click)
            ll_media_book_download_click.isClickable = true
        }
        // From here on the bookmark icon follows the server flag, and the click sends "1" to add a
        // bookmark or "0" to remove it, based on that flag.
        this@BookDetailActivity.isBookmarked = book.userLog!!.bookmarked!!
        if (!this.isBookmarked) {
            imv_vitrin_bookmark.setImageResource(DrawableIds.bookmarkicon)
        } else {
            imv_vitrin_bookmark.setImageResource(DrawableIds.bookmarkactiveicon)
        }
        imv_vitrin_bookmark.setOnClickListener {
            if (!this@BookDetailActivity.isBookmarked)
                setBookmark(this@BookDetailActivity, book.id!!, "1")
            else
                setBookmark(this@BookDetailActivity, book.id!!, "0")

        }

    }

    /**
     * Asks for write access to external storage through MPermission. Only onFinish acts: it sets
     * the label to downloading, shows the progress views and starts the download. Closing or
     * denying the request leaves the label as the caller set it.
     */
    fun checkPermission() {
        val permissions: MutableList<PermissionItem> = ArrayList<PermissionItem>()
        permissions.add(
            PermissionItem(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getString(StringIds.storage_permission),
                DrawableIds.storage
            )
        )
        MPermission.create(this).title(getString(StringIds.permission_title))
            .permissions(permissions).msg(getString(StringIds.permission_message))
            .animStyle(StyleIds.Bottom_Animation)
            .checkMutiPermission(object : PermissionCallback {

                @RequiresApi(Build.VERSION_CODES.FROYO)
                override fun onClose() {
                }

                @RequiresApi(Build.VERSION_CODES.FROYO)
                override fun onFinish() {
                    tv_media_book_download_click.text = getString(StringIds.downloading)
                    Utils.show(true, pb_download_book)
                    Utils.show(true, tv_media_book_download_percent)
                    startDownload()
                }


                override fun onGuarantee(permission: String, position: Int) {
                }

                @RequiresApi(Build.VERSION_CODES.FROYO)
                override fun onDeny(permission: String, position: Int) {
                }


            })
    }


    /**
     * Reads the selected book before anything else needs it, shows the loading view, colours a
     * light status bar and then loads the full record.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate and setContentView, this forces a left-to-right layout for the
        // whole window whatever the device locale.
        window.decorView.layoutDirection = View.LAYOUT_DIRECTION_LTR
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_book_detail)
        book = DataLoader.getInstance().getSelectedBook()

        Utils.show(true, imv_vitrin_bookmark)
        Utils.show(true, pv_book_detail_loading)
        val dStatusBar = resources.getColor(ColorRes.status_bar)

        StatusBarUtil.setColor(this, dStatusBar, 0)
        StatusBarUtil.setLightMode(this)
        imv_vitrin_back.setOnClickListener {
            onBackPressed()
        }
        loadBookDetail()
    }

    /**
     * Pauses the current download when the screen goes away. When no download was started, the
     * call uses id 0, and any exception it throws is swallowed.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            Downloader.pause(downloadId)
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Receives ResponseData posts from EventBus on the main thread. It is registered only between
     * onResume and onPause, so posts made while the screen is paused don't reach it. A message
     * containing showLoading shows the loading view; otherwise, one containing hideLoading hides
     * it and repaints from the current book.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ResponseData) {
        val message = event.message ?: ""
        if (message.contains(EventKeys.showLoading)) {
            kotlin.run { Utils.show(true, pv_book_detail_loading) }
        } else if (message.contains(EventKeys.hideLoading)) {
            kotlin.run { Utils.show(false, pv_book_detail_loading) }
            showBookDetail()
        }
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so each resume registers once and each pause
        // removes that registration.
        EventBus.getDefault().register(this)
    }

    /**
     * Sends the bookmark state for one id as two form fields, value "1" to set it and "0" to clear
     * it. Messages take their strings from the given context. The icon and isBookmarked change
     * only after a success status, so a failed request leaves both as they were.
     */
    fun setBookmark(
        context: Context,
        id: String,
        value: String
    ) {
        val bookmarkId: RequestBody
        val bookmarkValue: RequestBody
        bookmarkId = RequestBody.create(MultipartBody.FORM, id)
        bookmarkValue = RequestBody.create(MultipartBody.FORM, value)
        ApiClient.getApiService().bookBookMark(bookmarkId, bookmarkValue)
            .enqueue(object : Callback<JsonObject> {
                @SuppressLint("SetTextI18n")
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Utils.showMessage(context, context.getString(StringIds.server_error), "", context.getString(StringIds.ok))

                }

                @RequiresApi(Build.VERSION_CODES.FROYO)
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    try {
                        // An empty body fails this cast and lands in the catch, which prints the
                        // error and changes nothing.
                        val j = response.body() as JsonObject
                        val status = j.parseCheck().code
                        if (status == null || status != 1) {
                            if (response.body() != null) {
                                Utils.showMessage(
                                    context,
                                    response.body()!!.getErrors().message.toString(),
                                    "",
                                    context.getString(StringIds.ok)
                                )

                            }

                        } else {
                            // The new state follows the value that was sent, not anything in the
                            // response body.
                            if (value == "0") {
                                isBookmarked = false
                                imv_vitrin_bookmark.setImageResource(DrawableIds.bookmarkicon)
                            } else {
                                isBookmarked = true
                                imv_vitrin_bookmark.setImageResource(DrawableIds.bookmarkactiveicon)

                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
    }

    /**
     * Confirms a wallet payment. On yes, the price is compared with the balance stored by
     * purchase: a price of 3000 with "5000" shows loading and calls payByWallet, while "2000"
     * shows the no-balance message. The dialog closes either way, and skip just closes it.
     */
    fun showWalletDialog() {
        BottomDialog.Builder(this)
            .setContent(
                getString(StringIds.wallet_message_dialog)
            )
            .setNegativeText(getString(StringIds.yes))
            .setNegativeTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            .setPositiveText(getString(StringIds.skip))
            .autoDismiss(false)
            .setCancelable(false)
            .onNegative(
                object : BottomDialog.ButtonCallback {
                    @RequiresApi(Build.VERSION_CODES.FROYO)
                    override fun onClick(dialog: BottomDialog) {

                        if (book.price <= book.wallet!!.balance!!.toInt()) {

                            kotlin.run { Utils.show(true, pv_book_detail_loading) }
                            payByWallet()
                        } else {

                            Utils.showMessage(
                                this@BookDetailActivity,
                                getString(StringIds.wallet_no_balance),
                                "",
                                getString(StringIds.ok)
                            )

                        }

                        dialog.dismiss()
                    }

                })
            .onPositive(object : BottomDialog.ButtonCallback {
                @RequiresApi(Build.VERSION_CODES.FROYO)
                override fun onClick(dialog: BottomDialog) {
                    dialog.dismiss()
                }

            }).show()
    }

    /**
     * Offers cash or points for a book with both prices. The two rows show the point price and the
     * cash price. Tapping a row closes the dialog and calls purchase with the matching PriceType
     * name.
     */
    fun showPriceDialog() {
        val layoutInflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view: View = layoutInflater.inflate(LayoutIds.dialog_price, null)
        // priceCredit is read with !!, so a book reaching this dialog must have a point price;
        // price is printed as it is.
        view.findViewById<MTextViewBold>(ViewIds.txtPriceCash).text =
            book.priceCredit!!.toString() + " " + getString(StringIds.points)
        view.findViewById<MTextViewBold>(ViewIds.txtPrice).text =
            book.price.toString() + " " + getString(StringIds.currency)
        var dialog: BottomDialog? = null
        // The dialog reference is kept so that the row listeners, set after show, can close it.
        // The dialog's own two buttons only dismiss it.
        dialog = BottomDialog.Builder(this)
            .setContent(getString(StringIds.help))
            .setCustomView(view)
            .setPositiveText("")
            .setNegativeText(getString(StringIds.cancel))
            .setPositiveTextColor(ContextCompat.getColor(this, ColorRes.dialog_positive))
            .setNegativeTextColor(ContextCompat.getColor(this, ColorRes.dialog_negative))
            .autoDismiss(false)
            .setCancelable(true)
            .onNegative(object :
                BottomDialog.ButtonCallback {
                @RequiresApi(Build.VERSION_CODES.FROYO)
                override fun onClick(dialog: BottomDialog) {
                    dialog.dismiss()
                }

            })
            .onPositive(object :
                BottomDialog.ButtonCallback {
                @RequiresApi(Build.VERSION_CODES.FROYO)
                override fun onClick(dialog: BottomDialog) {
                    dialog.dismiss()
                }

            })
            .show()
        // The points row leads to the point-purchase dialog, and the cash row below leads to the
        // wallet balance check.
        view.findViewById<LinearLayout>(ViewIds.llPointPrice).setOnClickListener {
            dialog?.dismiss()
            purchase(PriceType.price_credit.name)
        }
        view.findViewById<LinearLayout>(ViewIds.LLPrice).setOnClickListener {
            dialog?.dismiss()
            purchase(PriceType.price.name)
        }
    }

    /**
     * Hands the file to the EPUB reader through MainViewHolder.cacheFile, since the intent carries
     * no extras; the file must be non-null. The reader starts only once the storage permission
     * check finishes, and closing or denying the request opens nothing.
     */
    private fun openEpub(file: File?) {

        MainViewHolder.cacheFile = file!!
        val permissions: MutableList<PermissionItem> = ArrayList<PermissionItem>()
        permissions.add(
            PermissionItem(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getString(StringIds.storage_permission),
                DrawableIds.storage
            )
        )
        MPermission.create(this).title(getString(StringIds.permission_title))
            .permissions(permissions).msg(getString(StringIds.permission_message))
            .animStyle(StyleIds.Bottom_Animation)
            .checkMutiPermission(object : PermissionCallback {

                override fun onClose() {
                }

                @RequiresApi(Build.VERSION_CODES.FROYO)
                override fun onFinish() {
                    // Started from the application context, which is why FLAG_ACTIVITY_NEW_TASK is
                    // set.
                    val intent = Intent(MApp.app, EpubReaderActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    MApp.app.startActivity(intent)
                }


                override fun onGuarantee(permission: String, position: Int) {
                }

                @RequiresApi(Build.VERSION_CODES.FROYO)
                override fun onDeny(permission: String, position: Int) {
                }


            })


    }

    /**
     * Opens the PDF in PDFView after the storage permission check, titled with the book title and
     * paging horizontally. Closing or denying the request opens nothing.
     */
    private fun openPdf(f: File) {


        val permissions: MutableList<PermissionItem> = ArrayList<PermissionItem>()
        permissions.add(
            PermissionItem(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getString(StringIds.storage_permission),
                DrawableIds.storage
            )
        )
        MPermission.create(this).title(getString(StringIds.permission_title))
            .permissions(permissions).msg(getString(StringIds.permission_message))
            .animStyle(StyleIds.Bottom_Animation)
            .checkMutiPermission(object : PermissionCallback {

                override fun onClose() {
                }

                @RequiresApi(Build.VERSION_CODES.FROYO)
                override fun onFinish() {
                    PDFView.with(this@BookDetailActivity)
                        .fromfilepath(f.toString())
                        .fromfileName(book.title)
                        .swipeHorizontal(true)
                        .start()
                }


                override fun onGuarantee(permission: String, position: Int) {
                }

                @RequiresApi(Build.VERSION_CODES.FROYO)
                override fun onDeny(permission: String, position: Int) {
                }


            })

    }


}
