/*
 * Binds one showcase row (a Category) into a card whose layout depends on the category's type and
 * display values. The row either shows an image carousel or fills one of three nested horizontal
 * lists, each fed by its own lazily built MoreAdapter and item holder. Clicks on songs and banners
 * write the chosen item, id or title into the DataLoader singleton and the global
 * AppConfig.languageCode, and only then start MusicPlayerActivity or MoreMusicActivity or push a
 * MarketFragment. The three nested holders at the end render single songs and banners inside those
 * lists.
 */
package ir.braderio.teentaak.Controller.Adapter.MediaMarketAdapter.Vitrin

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.main.AppConfig
import ir.braderio.teentaak.R
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Model.catalog.Category
import ir.braderio.teentaak.Model.catalog.Banner
import ir.braderio.teentaak.Model.catalog.MusicItem
import app.model.types.ContentType as CategoryType
import app.model.types.BannerViewType as DisplayType
import ir.braderio.teentaak.View.Activity.Vitrin.MoreMusicActivity
import ir.braderio.teentaak.View.Activity.Vitrin.MusicPlayerActivity
import ir.braderio.teentaak.View.Fragment.Content.Market.MarketFragment
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BannerView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView

import java.util.ArrayList

/**
 * Row holder for one Category. RecyclerView reuses a holder for many rows, so each branch of
 * bindData that binds content sets the visibility of all six toggled views; otherwise a recycled
 * holder could still show parts of an earlier row.
 */
class MusicMediaAdapter(containerView: View) : MoreViewHolder<Category>(containerView) {

    /**
     * Built on first access only, so a holder that never shows a song list never creates this
     * adapter. The same adapter then stays attached to category_list for the life of the holder,
     * and later binds only swap its data. Each entry is drawn with item_media_music and bound by
     * MediaMusicHolder.
     */
    private val categoryAdapter by lazy {
        val mAdapter = MoreAdapter()
        mAdapter.register(RegisterItem(R.layout.item_media_music, MediaMusicHolder::class.java))
        mAdapter.attachTo(containerView.findViewById<RecyclerView>(R.id.category_list))
        mAdapter
    }
    /**
     * Lazily built adapter for the multi_banner list, with each Banner drawn by MediaBannerHolder
     * through item_media_banner. It is created once per holder and reused on later binds.
     */
    private val multiBannerAdapter by lazy {
        val mAdapter = MoreAdapter()
        mAdapter.register(RegisterItem(R.layout.item_media_banner, MediaBannerHolder::class.java))
        mAdapter.attachTo(containerView.findViewById<RecyclerView>(R.id.multi_banner))
        mAdapter
    }
    /**
     * Lazily built adapter for the banner_list list, with each Banner drawn by
     * MediaBannerListHolder through item_media_banner_list. It is created once per holder and
     * reused on later binds.
     */
    private val bannerListAdapter by lazy {
        val mAdapter = MoreAdapter()
        mAdapter.register(RegisterItem(R.layout.item_media_banner_list, MediaBannerListHolder::class.java))
        mAdapter.attachTo(containerView.findViewById<RecyclerView>(R.id.banner_list))
        mAdapter
    }

    /**
     * Chooses the layout in two steps: first data.type (tagType or bannerType), then data.display.
     * For example, tagType with horizentalView fills category_list from data.music, and bannerType
     * with listView fills banner_list from data.banners. Any other type, or bannerType with a
     * display it doesn't match, changes nothing, so the views keep their state from the previous
     * bind.
     */
    override fun bindData(data: Category, payloads: List<Any>) {
        // For tag rows, the content comes from data.music, a list of MusicItem.
        if (data.type == CategoryType.tagType.value) {
            // Carousel mode: the card shows the BannerView, and all three nested lists plus the
            // titled header layout are hidden.
            if (data.display == DisplayType.bannerView.value) {
                Utils.show(true, containerView.findViewById<CardView>(R.id.cv_category_banner_row))
                Utils.show(false, containerView.findViewById<LinearLayout>(R.id.layout))
                Utils.show(true, containerView.findViewById<RelativeLayout>(R.id.rlayout))
                Utils.show(false, containerView.findViewById<RecyclerView>(R.id.multi_banner))
                Utils.show(false, containerView.findViewById<RecyclerView>(R.id.category_list))
                Utils.show(false, containerView.findViewById<RecyclerView>(R.id.banner_list))

                // Collects one image URL per song, in the same order as data.music, so a carousel
                // position maps directly back to a song. For example, three songs give three URLs,
                // and tapping position 1 selects data.music[1]. A null music list or a null banner
                // on any song throws.
                val banner: ArrayList<String> = ArrayList<String>()

                for (i in 0 until data.music!!.size) {
                    val song = data.music!!.get(i)
                    banner.add(song.banner!!)
                }

                // The image list and the click listener are both set again on every bind. The new
                // listener replaces the one from the row this holder showed before.
                containerView.findViewById<BannerView>(R.id.banner).setImagesUrl(banner)
                containerView.findViewById<BannerView>(R.id.banner)
                    .setOnItemClickListener(object : BannerView.OnItemClickListener {
                        override fun onItemClick(position: Int) {
                            // Writes the global language code before selecting the song.
                            // Banner-type clicks further down write "1" instead.
                            AppConfig.languageCode = "0"
                            // Stores the whole MusicItem as the current song. Banner clicks
                            // differ: they only pass an id through getPlayerRequest.
                            DataLoader.getInstance().setCurrentMusic(data.music!![position])
                            val intent = Intent(
                                MApp.app,
                                MusicPlayerActivity::class.java
                            )
                            // The intent is built from the application context. This flag lets the
                            // activity start even when the context used to launch it is not an
                            // Activity.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            containerView.context.startActivity(intent)
                        }
                    })
            } else {
                // Horizontal song list: the titled header and category_list are shown, and the
                // carousel is hidden.
                if (data.display == DisplayType.horizentalView.value) {
                    Utils.show(false, containerView.findViewById<CardView>(R.id.cv_category_banner_row))
                    Utils.show(true, containerView.findViewById<LinearLayout>(R.id.layout))
                    Utils.show(true, containerView.findViewById<RelativeLayout>(R.id.rlayout))
                    Utils.show(false, containerView.findViewById<RecyclerView>(R.id.multi_banner))
                    Utils.show(true, containerView.findViewById<RecyclerView>(R.id.category_list))
                    Utils.show(false, containerView.findViewById<RecyclerView>(R.id.banner_list))

                    containerView.findViewById<MTextViewBold>(R.id.category_title).text = data.title
                    // A new LinearLayoutManager is made on each bind. It is horizontal with
                    // reverseLayout on, so the first song sits at the far end (the right edge in a
                    // left-to-right layout) and the list runs back from there.
                    val layoutManager = LinearLayoutManager(itemView.context)
                    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    layoutManager.reverseLayout = true
                    containerView.findViewById<RecyclerView>(R.id.category_list).layoutManager =
                        layoutManager
                    // Fixed size says adapter changes don't resize the list. Turning off nested
                    // scrolling keeps this inner list from taking part in the outer list's
                    // vertical scroll.
                    containerView.findViewById<RecyclerView>(R.id.category_list).setHasFixedSize(true)
                    containerView.findViewById<RecyclerView>(R.id.category_list)
                        .setNestedScrollingEnabled(false)

                    // Clears the previous row's songs before loading, so a recycled holder doesn't
                    // append to old data.
                    categoryAdapter.removeAllData()
                    categoryAdapter.loadData(data.music!!)


                    // The "more" button stores the whole Category in DataLoader and then opens
                    // MoreMusicActivity, which has no NEW_TASK flag.
                    containerView.findViewById<MTextView>(R.id.morebtn).setOnClickListener {
                        AppConfig.languageCode = "0"
                        DataLoader.getInstance().setCurrentCategory(data)
                        containerView.context.startActivity(
                            Intent(
                                MApp.app,
                                MoreMusicActivity::class.java
                            )
                        )
                    }
                } else {
                    // Any tag-type display other than bannerView and horizentalView gets the same
                    // treatment as the horizontal list, step for step.
                    Utils.show(false, containerView.findViewById<CardView>(R.id.cv_category_banner_row))
                    Utils.show(true, containerView.findViewById<LinearLayout>(R.id.layout))
                    Utils.show(true, containerView.findViewById<RelativeLayout>(R.id.rlayout))
                    Utils.show(false, containerView.findViewById<RecyclerView>(R.id.multi_banner))
                    Utils.show(true, containerView.findViewById<RecyclerView>(R.id.category_list))
                    Utils.show(false, containerView.findViewById<RecyclerView>(R.id.banner_list))

                    containerView.findViewById<MTextViewBold>(R.id.category_title).text = data.title
                    val layoutManager = LinearLayoutManager(itemView.context)
                    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    layoutManager.reverseLayout = true
                    containerView.findViewById<RecyclerView>(R.id.category_list).layoutManager =
                        layoutManager
                    containerView.findViewById<RecyclerView>(R.id.category_list).setHasFixedSize(true)
                    containerView.findViewById<RecyclerView>(R.id.category_list)
                        .setNestedScrollingEnabled(false)

                    categoryAdapter.removeAllData()
                    categoryAdapter.loadData(data.music!!)


                    containerView.findViewById<MTextView>(R.id.morebtn).setOnClickListener {
                        AppConfig.languageCode = "0"
                        DataLoader.getInstance().setCurrentCategory(data)
                        containerView.context.startActivity(
                            Intent(
                                MApp.app,
                                MoreMusicActivity::class.java
                            )
                        )
                    }
                }
            }
        } else {
            // For banner rows, content comes from data.banners (Banner items), and clicks follow
            // each banner's sourceType and sourceId.
            if (data.type == CategoryType.bannerType.value) {
                // Banner carousel: the BannerView card and category_list are shown, while the
                // titled header layout, multi_banner and banner_list are hidden.
                if (data.display == DisplayType.bannerView.value) {
                    Utils.show(true, containerView.findViewById<CardView>(R.id.cv_category_banner_row))
                    Utils.show(false, containerView.findViewById<RelativeLayout>(R.id.rlayout))
                    Utils.show(false, containerView.findViewById<LinearLayout>(R.id.layout))
                    Utils.show(false, containerView.findViewById<RecyclerView>(R.id.multi_banner))
                    Utils.show(true, containerView.findViewById<RecyclerView>(R.id.category_list))
                    Utils.show(false, containerView.findViewById<RecyclerView>(R.id.banner_list))

                    // The listener captures imageList, so a tapped position indexes into the same
                    // list the URLs came from. Any banner with a null banner field throws here,
                    // during binding.
                    val imageList = data.banners
                    val banner: ArrayList<String> = ArrayList<String>()
                    for (i in 0 until imageList.size) {
                        banner.add(imageList.get(i).banner!!)
                    }

                    containerView.findViewById<BannerView>(R.id.banner).setImagesUrl(banner)
                    containerView.findViewById<BannerView>(R.id.banner)
                        .setOnItemClickListener(object : BannerView.OnItemClickListener {
                            override fun onItemClick(position: Int) {
                                // Banner clicks set the global language code to "1", not "0".
                                AppConfig.languageCode = "1"
                                // A banner with a null sourceId ignores taps entirely.
                                if (imageList.get(position).sourceId != null) {
                                    // sourceType "2" passes sourceId as a music id to the player
                                    // request and opens MusicPlayerActivity.
                                    if (imageList.get(position).sourceType == "2") {
                                        DataLoader.getInstance().getPlayerRequest()
                                            .setMusicId(imageList.get(position).sourceId)
                                        val intent = Intent(
                                            MApp.app,
                                            MusicPlayerActivity::class.java
                                        )
                                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        containerView.context.startActivity(intent)
                                    } else if (imageList.get(position).sourceType == "1") {
                                        // sourceType "1" passes sourceId as a category id and the
                                        // row's own title as the category title, then opens
                                        // MoreMusicActivity. The id is set before the title, and
                                        // both are set before the start.
                                        DataLoader.getInstance().getMoreMusicRequest()
                                            .setCategoryId(imageList.get(position).sourceId)

                                        DataLoader.getInstance().getMoreMusicRequest()
                                            .setCategoryTitle(data.title)
                                        containerView.context.startActivity(
                                            Intent(
                                                MApp.app,
                                                MoreMusicActivity::class.java
                                            )
                                        )
                                    } else {
                                        // sourceType "3" casts the view context to
                                        // FragmentNavigation and pushes a MarketFragment for
                                        // sourceId. If the context does not implement that
                                        // interface, the cast throws. Any other sourceType does
                                        // nothing.
                                        if (imageList.get(position).sourceType == "3")
                                            (containerView.context as BaseFragment.FragmentNavigation)
                                                .pushFragment(
                                                    MarketFragment.newInstance(
                                                        imageList.get(position).sourceId!!
                                                    )
                                                )
                                    }
                                }
                            }
                        })
                } else if (data.display == DisplayType.multiBannerView.value) {
                    // These two writes run during binding, not on a click. The shared values
                    // therefore hold whatever the most recently bound row of this kind set.
                    // MediaBannerHolder relies on the title set here, because its own clicks set
                    // only the category id.
                    AppConfig.languageCode = "1"
                    DataLoader.getInstance().getMoreMusicRequest().setCategoryTitle(data.title)

                    // Multi-banner mode shows multi_banner under the row layout and hides the
                    // carousel, the titled header and the other two lists.
                    Utils.show(true, containerView.findViewById<RecyclerView>(R.id.multi_banner))
                    Utils.show(false, containerView.findViewById<CardView>(R.id.cv_category_banner_row))
                    Utils.show(false, containerView.findViewById<LinearLayout>(R.id.layout))
                    Utils.show(true, containerView.findViewById<RelativeLayout>(R.id.rlayout))
                    Utils.show(false, containerView.findViewById<RecyclerView>(R.id.category_list))
                    Utils.show(false, containerView.findViewById<RecyclerView>(R.id.banner_list))


                    // Same setup as the song list (horizontal and reversed), but applied to
                    // multi_banner.
                    val layoutManager = LinearLayoutManager(itemView.context)
                    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    layoutManager.reverseLayout = true
                    containerView.findViewById<RecyclerView>(R.id.multi_banner).layoutManager =
                        layoutManager
                    containerView.findViewById<RecyclerView>(R.id.multi_banner).setHasFixedSize(true)
                    containerView.findViewById<RecyclerView>(R.id.multi_banner)
                        .setNestedScrollingEnabled(false)

                    // The old banners are cleared and then replaced with this row's. A null
                    // banners list throws.
                    multiBannerAdapter.removeAllData()
                    multiBannerAdapter.loadData(data.banners!!)
                } else {
                    // List mode writes the same shared values at bind time as multi-banner mode.
                    // The only differences are that banner_list is shown and MediaBannerListHolder
                    // binds the items.
                    if (data.display == DisplayType.listView.value) {
                        AppConfig.languageCode = "1"
                        DataLoader.getInstance().getMoreMusicRequest().setCategoryTitle(data.title)
                        Utils.show(false, containerView.findViewById<RecyclerView>(R.id.multi_banner))
                        Utils.show(false, containerView.findViewById<CardView>(R.id.cv_category_banner_row))
                        Utils.show(false, containerView.findViewById<LinearLayout>(R.id.layout))
                        Utils.show(true, containerView.findViewById<RelativeLayout>(R.id.rlayout))
                        Utils.show(false, containerView.findViewById<RecyclerView>(R.id.category_list))
                        Utils.show(true, containerView.findViewById<RecyclerView>(R.id.banner_list))

                        val layoutManager = LinearLayoutManager(itemView.context)
                        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                        layoutManager.reverseLayout = true
                        containerView.findViewById<RecyclerView>(R.id.banner_list).layoutManager =
                            layoutManager
                        containerView.findViewById<RecyclerView>(R.id.banner_list)
                            .setHasFixedSize(true)
                        containerView.findViewById<RecyclerView>(R.id.banner_list)
                            .setNestedScrollingEnabled(false)

                        // Clearing first keeps a recycled holder from mixing another row's banners
                        // into this list.
                        bannerListAdapter.removeAllData()
                        bannerListAdapter.loadData(data.banners!!)
                    }
                }
            }
        }
    }

    /**
     * Binds one song tile inside category_list: the thumbnail (with a loading indicator), the
     * title, the price and a tap that opens the player. A null thumbnail throws.
     */
    class MediaMusicHolder(containerView: View) : MoreViewHolder<MusicItem>(containerView) {
        override fun bindData(data: MusicItem, payloads: List<Any>) {
            containerView.findViewById<AppCompatImageView>(R.id.imv_media_music).loadImageWithPlaceHolder(
                containerView.context, data.thumbnail!!, containerView
                    .findViewById<ProgressView>(R.id.pv_loading_pic_admin)
            )

            containerView.findViewById<MTextViewBold>(R.id.tv_media_music_name).text = data.title

            // A price of 0 shows the R.string.Free text. Any other value is written as the number,
            // a space and the R.string.tolman text; for example, 15000 becomes "15000 " followed
            // by that text.
            if (data.price == 0) {
                containerView.findViewById<MTextView>(R.id.tv_media_music_price).text =
                    containerView.context.getString(R.string.Free)
            } else {
                containerView.findViewById<MTextView>(R.id.tv_media_music_price).text =
                    data.price.toString() + " " + containerView.context.getString(R.string.tolman)
            }

            // The tap stores this MusicItem as the current song and starts the player. Unlike the
            // carousel click, it does not write languageCode.
            containerView.findViewById<LinearLayout>(R.id.llPlayer).setOnClickListener {
                DataLoader.getInstance().setCurrentMusic(data)
                val intent = Intent(
                    MApp.app,
                    MusicPlayerActivity::class.java
                )
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                containerView.context.startActivity(intent)
            }
        }
    }

    /**
     * Binds one banner tile in multi_banner. Its click handling matches the carousel's, except
     * that sourceType "1" sets only the category id; the title comes from the value the row wrote
     * at bind time.
     */
    class MediaBannerHolder(containerView: View) : MoreViewHolder<Banner>(containerView) {
        override fun bindData(data: Banner, payloads: List<Any>) {
            containerView.findViewById<AppCompatImageView>(R.id.imv_media_banner).loadImageWithPlaceHolder(
                containerView.context, data.banner!!, containerView
                    .findViewById<ProgressView>(R.id.pv_loading_media_banner)
            )

            // price unit label, looked up but not used
            containerView.context.getString(R.string.tolman)

            // Set again on each bind, so the listener always refers to the Banner currently bound.
            // The language code is written before the null check, so even taps that are then
            // ignored change it.
            containerView.findViewById<LinearLayout>(R.id.llTouch).setOnClickListener {
                AppConfig.languageCode = "1"

                if (data.sourceId != null) {
                    // sourceType "2" plays by music id, "1" opens the more-music list by category
                    // id, and "3" pushes MarketFragment. Any other value, or a null sourceId, does
                    // nothing.
                    if (data.sourceType == "2") {
                        DataLoader.getInstance().getPlayerRequest().setMusicId(data.sourceId)
                        val intent = Intent(
                            MApp.app,
                            MusicPlayerActivity::class.java
                        )
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        containerView.context.startActivity(intent)
                    } else if (data.sourceType == "1") {
                        DataLoader.getInstance()
                            .getMoreMusicRequest()
                            .setCategoryId(data.sourceId)

                        containerView.context.startActivity(
                            Intent(
                                MApp.app,
                                MoreMusicActivity::class.java
                            )
                        )
                    } else {
                        if (data.sourceType == "3")
                            (containerView.context as BaseFragment.FragmentNavigation)
                                .pushFragment(
                                    MarketFragment.newInstance(
                                        data.sourceId!!
                                    )
                                )
                    }
                }
            }
        }
    }

    /**
     * Same binding and click handling as MediaBannerHolder, but for the banner_list layout, using
     * its own image, progress and touch view ids.
     */
    class MediaBannerListHolder(containerView: View) : MoreViewHolder<Banner>(containerView) {
        override fun bindData(data: Banner, payloads: List<Any>) {
            containerView.findViewById<AppCompatImageView>(R.id.imv_media_banner_list).loadImageWithPlaceHolder(
                containerView.context, data.banner!!, containerView
                    .findViewById<ProgressView>(R.id.pv_loading_media_banner_list)
            )
            // price unit label, looked up but not used
            containerView.context.getString(R.string.tolman)
            // The whole item area is the tap target. As in MediaBannerHolder, languageCode is set
            // to "1" before sourceId is checked.
            containerView.findViewById<LinearLayout>(R.id.llListMrase).setOnClickListener {
                AppConfig.languageCode = "1"
                if (data.sourceId != null) {
                    // Dispatch on sourceType follows MediaBannerHolder: "2" opens the player, "1"
                    // sets only the category id before opening MoreMusicActivity, and "3" pushes
                    // MarketFragment through the FragmentNavigation cast.
                    if (data.sourceType == "2") {
                        DataLoader.getInstance().getPlayerRequest().setMusicId(data.sourceId)
                        val intent = Intent(
                            MApp.app,
                            MusicPlayerActivity::class.java
                        )
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        containerView.context.startActivity(intent)
                    } else if (data.sourceType == "1") {
                        DataLoader.getInstance().getMoreMusicRequest()
                            .setCategoryId(data.sourceId)

                        containerView.context.startActivity(
                            Intent(
                                MApp.app,
                                MoreMusicActivity::class.java
                            )
                        )
                    } else {
                        if (data.sourceType == "3")
                            (containerView.context as BaseFragment.FragmentNavigation)
                                .pushFragment(
                                    MarketFragment.newInstance(
                                        data.sourceId!!
                                    )
                                )
                    }
                }
            }
        }
    }

}
