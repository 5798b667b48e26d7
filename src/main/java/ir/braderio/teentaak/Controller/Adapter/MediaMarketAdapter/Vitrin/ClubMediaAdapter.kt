/*
 * Binds one catalog category row of the media club showcase and the items inside it. The outer
 * holder reads the category's type and then its display value. From these it picks one layout: a
 * single image banner, a multi-banner strip, or a horizontal or vertical list of virtual items.
 * The lists are filled through one of three lazily built adapters that all target the row's
 * category_list view. The nested holders bind single items. Tapping a club item runs a chain of
 * steps: fetch the user's score, compare it with the item's credit price, confirm in a bottom
 * dialog, then buy with points. Loading state goes out as showLoading and hideLoading events on
 * EventBus, and each click is logged through AppConfig before DataLoader opens the target.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject

import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.getData
import ir.braderio.teentaak.Controller.Extention.getErrors
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Controller.Extention.parseCheck
import ir.braderio.teentaak.Controller.Http.ApiProvider
import ir.braderio.teentaak.Model.ResponseData
import ir.braderio.teentaak.Model.UserRank
import ir.braderio.teentaak.Model.catalog.Banner
import ir.braderio.teentaak.Model.catalog.Category
import ir.braderio.teentaak.Model.catalog.VirtualItem
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BannerView
import ir.norsabex.lib.View.BottomDialog
import ir.norsabex.lib.View.MButton
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView

import app.main.AppConfig
import app.main.core.R
import app.settings.EventKeys
import app.model.types.BannerViewType
import app.model.types.ContentType
import app.model.types.VitrinType

import org.greenrobot.eventbus.EventBus

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Row holder for a Category. Each bind picks the visible containers, the list orientation and the
 * adapter from data.type and data.display. Across binds it keeps only the three lazy adapters and
 * whatever listeners and visibility the last bind set.
 */
class ClubMediaAdapter(containerView: View) : MoreViewHolder<Category>(containerView) {

    /**
     * Adapter for horizontal club items, used by both the horizentalView display and the fallback
     * tag display. by lazy means it is built on first access from bindData: it registers the item
     * layout with its holder class and attaches to category_list. Later binds of this holder reuse
     * the same instance.
     */
    private val horizontalAdapter: MoreAdapter by lazy {
        MoreAdapter()
                .also {
                    containerView.apply {
                        it.register(RegisterItem(R.layout.media_club_layout, MediaClubHolder::class.java))
                        it.attachTo(findViewById<RecyclerView>(R.id.category_list))
                    }
                }
    }

    /**
     * Adapter for Banner items, used only by the multiBannerView branch. It attaches to the same
     * category_list view as the other two adapters.
     */
    private val bannerAdapter: MoreAdapter by lazy {
        MoreAdapter()
                .also {
                    containerView.apply {
                        it.register(RegisterItem(R.layout.media_banner_layout, MediaBannerHolder::class.java))
                        it.attachTo(findViewById<RecyclerView>(R.id.category_list))
                    }
                }
    }

    /**
     * Adapter for vertical club items, used only by the verticalView tag display.
     */
    private val verticalAdapter: MoreAdapter by lazy {
        MoreAdapter()
                .also {
                    containerView.apply {
                        it.register(RegisterItem(R.layout.media_club_vertical_layout, MediaClubVerticalHolder::class.java))
                        it.attachTo(findViewById<RecyclerView>(R.id.category_list))
                    }
                }
    }

    /**
     * The category type is checked first (tag or banner), then display picks the layout. A type
     * that matches neither leaves the row with only category_more made visible. Every branch that
     * reads virtualItems or banners uses !!, so a null list there throws a NullPointerException
     * during bind.
     */
    override fun bindData(data: Category, payloads: List<Any>) {


        containerView.apply {

            // Shown on every bind; banner rows hide its whole header instead.
            findViewById<MTextView>(R.id.category_more).visibility = View.VISIBLE

            if (data.type == ContentType.tagType.value) {
                if (data.display == BannerViewType.bannerView.value) {
                    //banner row
                    Utils.show(true, findViewById<CardView>(R.id.cv_category_banner_row))
                    Utils.show(false, findViewById<LinearLayout>(R.id.layout))
                    Utils.show(true, findViewById<RelativeLayout>(R.id.rlayout))
                    Utils.show(false, findViewById<RecyclerView>(R.id.multi_banner))
                    // URLs are collected in the same order as virtualItems, so a BannerView
                    // position maps straight back to its item. With three items, tapping position
                    // 1 opens virtualItems[1]. A null list or a null banner on any item throws
                    // here.
                    val arrayList = ArrayList<String>()
                    val bannerList = data.virtualItems!!
                    for (i in bannerList.indices) {
                        arrayList.add(bannerList.get(i).banner!!)
                    }



                    findViewById<BannerView>(R.id.banner).apply {
                        setImagesUrl(arrayList)        // your urls list
                        setOnItemClickListener(object : BannerView.OnItemClickListener {
                            override fun onItemClick(position: Int) {
                                // Taps on virtual-item targets are logged with "0", while banner
                                // targets in this file log "1". The log call comes before the item
                                // is opened.
                                AppConfig.ApiConfig.logClick("0")
                                DataLoader.getInstance().openVirtualItem(data.virtualItems!!.get(position))
                            }
                        })
                    }

                } else if (data.display == BannerViewType.horizentalView.value) {
                    //cat row horizental view
                    findViewById<MTextViewBold>(R.id.category_title).run { text = data.title }

                    // A new layout manager is built on every bind, so the orientation and
                    // direction always match this row's display. This branch keeps the default
                    // direction, with the first item at the start edge.
                    val layoutManager = LinearLayoutManager(itemView.context)

                    layoutManager.orientation = LinearLayoutManager.HORIZONTAL


                    findViewById<RecyclerView>(R.id.category_list).run {
                        this.layoutManager = layoutManager
                        // Fixed size tells the RecyclerView that adapter changes don't change its
                        // own size. With nested scrolling off, the inner list does not pass its
                        // scrolls to the outer list.
                        setHasFixedSize(true)
                        isNestedScrollingEnabled = false

                    }
                    // removeAllData runs before loadData, so a recycled holder starts from an
                    // empty list rather than the previous category's items.
                    horizontalAdapter.removeAllData()
                    horizontalAdapter.loadData(data.virtualItems!!)
                    findViewById<MTextView>(R.id.category_more).apply {
                        // The listener is replaced on each bind and captures this bind's data, so
                        // the more link opens the category currently shown.
                        setOnClickListener {
                            AppConfig.ApiConfig.logClick("0")

                            DataLoader.getInstance().openCategory(data)
                        }
                    }
                } else if (data.display == BannerViewType.verticalView.value) {
                    //cat row vertical view
                    findViewById<MTextViewBold>(R.id.category_title).run { text = data.title }

                    val layoutManager = LinearLayoutManager(itemView.context)

                    layoutManager.orientation = LinearLayoutManager.VERTICAL
                    // Reverse layout on a vertical list puts the first item at the bottom and
                    // fills upward.
                    layoutManager.setReverseLayout(true);


                    findViewById<RecyclerView>(R.id.category_list).run {
                        this.layoutManager = layoutManager
                        setHasFixedSize(true)
                        isNestedScrollingEnabled = false

                    }
                    verticalAdapter.removeAllData()
                    verticalAdapter.loadData(data.virtualItems!!)
                    findViewById<MTextView>(R.id.category_more).apply {
                        setOnClickListener {
                            AppConfig.ApiConfig.logClick("0")

                            DataLoader.getInstance().openCategory(data)
                        }
                    }
                } else {
                    // Fallback for any other tag display. It uses the same horizontal adapter and
                    // more link as horizentalView, but reversed, so the first item sits at the end
                    // edge and the list fills back toward the start.
                    findViewById<MTextViewBold>(R.id.category_title).run { text = data.title }

                    val layoutManager = LinearLayoutManager(itemView.context)

                    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    layoutManager.setReverseLayout(true)


                    findViewById<RecyclerView>(R.id.category_list).run {
                        this.layoutManager = layoutManager
                        setHasFixedSize(true)
                        isNestedScrollingEnabled = false

                    }
                    horizontalAdapter.removeAllData()
                    horizontalAdapter.loadData(data.virtualItems!!)
                    findViewById<MTextView>(R.id.category_more).apply {
                        setOnClickListener {
                            AppConfig.ApiConfig.logClick("0")
                            DataLoader.getInstance().openCategory(data)
                        }
                    }
                }

            } else if (data.type == ContentType.bannerType.value) {

                if (data.display == BannerViewType.bannerView.value) {
                    Utils.show(true, findViewById<CardView>(R.id.cv_category_banner_row))
                    Utils.show(false, findViewById<RelativeLayout>(R.id.rlayout))
                    Utils.show(false, findViewById<LinearLayout>(R.id.layout))
                    Utils.show(false, findViewById<RecyclerView>(R.id.multi_banner))

                    // Each banner's image URL is collected in list order. The click handler
                    // indexes the same banners list, so positions line up one to one. A null
                    // banner URL throws during bind.
                    val banners = data.banners!!
                    val arrayList = ArrayList<String>()
                    for (i in banners.indices) {
                        val bannerContent = banners.get(i)
                        arrayList.add(bannerContent.banner!!)
                    }


                    findViewById<BannerView>(R.id.banner).apply {

                        setImagesUrl(arrayList)        // your urls list
                        setOnItemClickListener(object : BannerView.OnItemClickListener {
                            override fun onItemClick(position: Int) {
                                AppConfig.ApiConfig.logClick("1")
                                val bannerItem = banners.get(position)
                                // sourceType routes the tap: "2" goes to the banner handler, and
                                // "1" opens content, then stores the row title on the content
                                // handler. "3" and any other value do nothing. A null sourceId
                                // skips routing, though the click has already been logged.
                                if (bannerItem.sourceId != null) {
                                    if (bannerItem.sourceType == "2") {
                                        DataLoader.getInstance().bannerHandler().open(bannerItem.sourceId)
                                    } else if (bannerItem.sourceType == "1") {
                                        DataLoader.getInstance().contentHandler().openContent(bannerItem.sourceId)
                                        DataLoader.getInstance().contentHandler().title = data.title
                                    } else if (bannerItem.sourceType == "3") {
                                    }
                                }
                            }
                        })
                    }

                } else if (data.display == BannerViewType.multiBannerView.value) {
                    // Both of these calls run at bind time, once for each bind of a multi-banner
                    // row, not on a tap. The title is kept on DataLoader's content handler.
                    AppConfig.ApiConfig.logClick("1")
                    DataLoader.getInstance().contentHandler().title = data.title

                    Utils.show(true, findViewById<RecyclerView>(R.id.multi_banner))
                    Utils.show(false, findViewById<CardView>(R.id.cv_category_banner_row))
                    Utils.show(false, findViewById<LinearLayout>(R.id.layout))
                    Utils.show(true, findViewById<RelativeLayout>(R.id.rlayout))

                    val layoutManager = LinearLayoutManager(itemView.context)

                    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    layoutManager.setReverseLayout(true);


                    findViewById<RecyclerView>(R.id.category_list).run {
                        this.layoutManager = layoutManager
                        setHasFixedSize(true)
                        isNestedScrollingEnabled = false

                    }
                    // The banners appear in category_list through bannerAdapter, laid out
                    // horizontally and reversed like the fallback tag row.
                    bannerAdapter.removeAllData()
                    bannerAdapter.loadData(data.banners!!)
                }
            }
        }


    }

    /**
     * Binds one club item in the horizontal list. Its buy button starts checkPurchase, which can
     * lead to showConfirmDialog and then purchase, always in that order.
     */
    class MediaClubHolder(containerView: View) : MoreViewHolder<VirtualItem>(containerView) {
        override fun bindData(data: VirtualItem, payloads: List<Any>) {
            containerView.apply {
                // A null thumbnail throws during bind.
                findViewById<AppCompatImageView>(R.id.imv_media_club).loadImage(context, data.thumbnail!!, findViewById<ProgressView>(R.id.pv_loading_pic_club))
                findViewById<MTextViewBold>(R.id.tv_media_club_name).run { text = data.title }

                // A price of 0 shows only the currency label. Any other price shows the amount and
                // the label joined by a space, so 250 gives "250 " followed by the currency
                // string.
                if (data.priceCredit != 0)
                    findViewById<MTextViewBold>(R.id.tv_media_club_price).setText(data.priceCredit.toString() + " " + context.getString(R.string.currency))
                else
                    findViewById<MTextViewBold>(R.id.tv_media_club_price).setText(context.getString(R.string.currency))


                findViewById<MButton>(R.id.media_club_button).setOnClickListener {

                    checkPurchase(context, data)
                }

            }
        }

        /**
         * The negative button, labelled yes, buys and then dismisses. The positive button,
         * labelled skip, only dismisses. Because autoDismiss is off and setCancelable_2 is false,
         * each callback dismisses the dialog itself, and one of the two buttons must be pressed to
         * close it.
         */
        fun showConfirmDialog(data: VirtualItem) {
            BottomDialog.Builder(containerView.context!!)
                    .setContent_2(containerView.context.getString(R.string.wallet_message_dialog))
                    .setNegativeText(containerView.context.getString(R.string.yes))
                    .setNegativeTextColor(ContextCompat.getColor(containerView.context!!, ir.norsabex.lib.R.color.colorAccent))
                    .setPositiveText(containerView.context.getString(R.string.skip))
                    .autoDismiss(false)
                    .setCancelable_2(false)
                    .onNegative(object : BottomDialog.ButtonCallback {
                        override fun onClick(dialog: BottomDialog) {
                            // purchase only enqueues the request, so the dialog closes at once
                            // without waiting for the reply.
                            purchase(data)
                            dialog.dismiss()
                        }
                    })
                    .onPositive(object : BottomDialog.ButtonCallback {
                        override fun onClick(dialog: BottomDialog) {
                            dialog.dismiss()
                        }
                    }).show()
        }

        /**
         * Buys the item with points. The request carries the item id as a string, the club
         * showcase type and an empty third value. The outcome appears through Utils.showMessage in
         * the holder's own context.
         */
        fun purchase(data: VirtualItem) {
            (ApiProvider.ApiClient.getApiService())
                    .buyByPoint(DataLoader.getInstance().buyRequest(data.id.toString(), VitrinType.vitrin_club.value!!, ""))
                    .enqueue(object : Callback<JsonObject> {
                        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                            // hideLoading (the list reloads with the new score) is posted for
                            // every successful HTTP response, before the status is checked. A
                            // network failure posts nothing and shows no message.
                            if (response.isSuccessful && response.body() != null) {
                                EventBus.getDefault().post(ResponseData(EventKeys.hideLoading))
                                // Status 1 counts as success here and in checkPurchase. Any other
                                // value shows the message taken from the body by getErrors.
                                if (parseCheck(response.body()!!).status == 1) {

                                    Utils.showMessage(containerView.context,
                                            containerView.context.getString(R.string.club_buy_success), "", containerView.context.getString(R.string.ok))

                                } else {
                                    Utils.showMessage(containerView.context, getErrors(response.body()!!).message.toString(), "", containerView.context.getString(R.string.ok))
                                }


                            }
                        }

                        override fun onFailure(call: Call<JsonObject>, t: Throwable) {

                        }
                    })
        }

        /**
         * First step of the buy flow: it posts showLoading, then asks for the user's details. Only
         * a successful response with a body posts hideLoading. An HTTP error or a network failure
         * posts nothing more and shows no message.
         */
        fun checkPurchase(context: Context, data: VirtualItem) {
            EventBus.getDefault().post(ResponseData(EventKeys.showLoading))
            ApiProvider.ApiClient.getApiService().getSimpleUserDetail().enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful && response.body() != null) {
                        try {
                            EventBus.getDefault().post(ResponseData(EventKeys.hideLoading))
                            // Any status other than 1 ends the flow with the server's error
                            // message, before the score is read.
                            if (parseCheck(response.body()!!).status != 1) {
                                Utils.showMessage(context, getErrors(response.body()!!).message.toString(), "", context.getString(R.string.ok))
                                return
                            }
                            val score: Int

                            // Gson parses the value getData returns from the body into UserRank,
                            // and only its score is used.
                            score = ExpensiveObject.mGson
                                    .fromJson<UserRank>(getData(response.body()!!), UserRank::class.java).score


                            // The check passes when score >= priceCredit. A score of 150 against a
                            // price of 150 opens the confirm dialog. A score of 120 against 150
                            // shows the not-enough message. A null priceCredit throws, and the
                            // catch below prints it.
                            if (score < data.priceCredit!!) {
                                Utils.showMessage(context, context.getString(R.string.club_not_enough_score), "", context.getString(R.string.ok))
                            } else showConfirmDialog(data)


                        } catch (e: Exception) {
                            // Parse and null errors in the block above are printed and swallowed.
                            // By the time anything in it can throw, hideLoading has already been
                            // posted.
                            e.printStackTrace()
                        }

                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {

                }
            })
        }

    }

    /**
     * Binds one banner in the multi-banner row. Tapping the item's layout logs "1" and routes by
     * sourceType like the single banner row: "2" goes to the banner handler and "1" to content.
     * "3", any other value or a null sourceId leads nowhere.
     */
    class MediaBannerHolder(containerView: View) : MoreViewHolder<Banner>(containerView) {
        override fun bindData(data: Banner, payloads: List<Any>) {
            containerView.apply {
                // A null banner URL throws during bind.
                findViewById<AppCompatImageView>(R.id.imv_media_banner).loadImage(context, data.banner!!, findViewById<ProgressView>(R.id.pv_loading_media_banner))
                val bannerTitle = context.getString(R.string.banner_title)

                findViewById<LinearLayout>(R.id.media_banner_layout).setOnClickListener {
                    AppConfig.ApiConfig.logClick("1")

                    if (data.sourceId != null) {
                        if (data.sourceType == "2") {
                            DataLoader.getInstance().bannerHandler().open(data.sourceId)
                        } else if (data.sourceType == "1") {
                            DataLoader.getInstance().contentHandler().openContent(data.sourceId)
                        } else if (data.sourceType == "3") {
                        }
                    }
                }
            }
        }
    }

    /**
     * Vertical counterpart of MediaClubHolder, with the same price text, score check, dialog and
     * purchase steps. Here the whole media_club_vertical_layout row, not a button, starts
     * checkPurchase.
     */
    class MediaClubVerticalHolder(containerView: View) : MoreViewHolder<VirtualItem>(containerView) {
        override fun bindData(data: VirtualItem, payloads: List<Any>) {
            containerView.apply {
                findViewById<AppCompatImageView>(R.id.imv_media_club).loadImage(context, data.thumbnail!!, findViewById<ProgressView>(R.id.pv_loading_pic_club))
                findViewById<MTextViewBold>(R.id.tv_media_club_name).run { text = data.title }

                // Same price rule as the horizontal holder: 0 shows only the currency label, and
                // any other amount is followed by a space and the label.
                if (data.priceCredit != 0)
                    findViewById<MTextViewBold>(R.id.tv_media_club_price).setText(data.priceCredit.toString() + " " + context.getString(R.string.currency))
                else
                    findViewById<MTextViewBold>(R.id.tv_media_club_price).setText(context.getString(R.string.currency))


                findViewById<LinearLayout>(R.id.media_club_vertical_layout).setOnClickListener {

                    checkPurchase(context, data)
                }

            }
        }

        /**
         * Same two-button dialog as MediaClubHolder: yes buys and then dismisses, and skip only
         * dismisses.
         */
        fun showConfirmDialog(data: VirtualItem) {
            BottomDialog.Builder(containerView.context!!)
                    .setContent_2(containerView.context.getString(R.string.wallet_message_dialog))
                    .setNegativeText(containerView.context.getString(R.string.yes))
                    .setNegativeTextColor(ContextCompat.getColor(containerView.context!!, ir.norsabex.lib.R.color.colorAccent))
                    .setPositiveText(containerView.context.getString(R.string.skip))
                    .autoDismiss(false)
                    .setCancelable_2(false)
                    .onNegative(object : BottomDialog.ButtonCallback {
                        override fun onClick(dialog: BottomDialog) {
                            purchase(data)
                            dialog.dismiss()
                        }
                    })
                    .onPositive(object : BottomDialog.ButtonCallback {
                        override fun onClick(dialog: BottomDialog) {
                            dialog.dismiss()
                        }
                    }).show()
        }

        /**
         * Same buy request and messages as MediaClubHolder.purchase. hideLoading is posted only
         * for a successful response with a body, and onFailure does nothing.
         */
        fun purchase(data: VirtualItem) {
            (ApiProvider.ApiClient.getApiService())
                    .buyByPoint(DataLoader.getInstance().buyRequest(data.id.toString(), VitrinType.vitrin_club.value!!, ""))
                    .enqueue(object : Callback<JsonObject> {
                        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                            if (response.isSuccessful && response.body() != null) {
                                EventBus.getDefault().post(ResponseData(EventKeys.hideLoading))
                                if (parseCheck(response.body()!!).status == 1) {

                                    Utils.showMessage(containerView.context,
                                            containerView.context.getString(R.string.club_buy_success), "", containerView.context.getString(R.string.ok))

                                } else {
                                    Utils.showMessage(containerView.context, getErrors(response.body()!!).message.toString(), "", containerView.context.getString(R.string.ok))
                                }


                            }
                        }

                        override fun onFailure(call: Call<JsonObject>, t: Throwable) {

                        }
                    })
        }

        fun checkPurchase(context: Context, data: VirtualItem) {
            // Loading is posted before the request; a successful response posts hideLoading.
            EventBus.getDefault().post(ResponseData(EventKeys.showLoading))
            ApiProvider.ApiClient.getApiService().getSimpleUserDetail().enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful && response.body() != null) {
                        try {
                            EventBus.getDefault().post(ResponseData(EventKeys.hideLoading))
                            // A status other than 1 stops here with the server's error text.
                            if (parseCheck(response.body()!!).status != 1) {
                                Utils.showMessage(context, getErrors(response.body()!!).message.toString(), "", context.getString(R.string.ok))
                                return
                            }
                            var score: Int

                            // The score comes from the same UserRank parse as in the horizontal
                            // holder. Errors are caught and printed below.
                            score = ExpensiveObject.mGson
                                    .fromJson<UserRank>(getData(response.body()!!), UserRank::class.java).score


                            // A score equal to the price passes. Only a strictly lower score is
                            // refused with the not-enough message.
                            if (score < data.priceCredit!!) {
                                Utils.showMessage(context, context.getString(R.string.club_not_enough_score), "", context.getString(R.string.ok))
                            } else showConfirmDialog(data)


                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {

                }
            })
        }

    }
}
