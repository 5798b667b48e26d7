/*
 * Binds one section of a service market screen into a reusable row view, choosing what to show
 * from the bound item's itemType and, for products and banners, its display style. Each branch
 * first sets the visibility of the shared child views: the title row, the slider card,
 * category_list, the single banner image, the single-service card and the more button. It then
 * fills the views that branch uses. List data for products, categories, tags and the single
 * product is parsed from the item's dynamicData JSON string with the shared Gson instance, while
 * banners arrive already as a list. Taps push new fragments through the view's context, which must
 * implement BaseFragment.FragmentNavigation.
 */
package ir.braderio.teentaak.Controller.Adapter.ServiceMarket

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.main.core.R
import app.model.types.ListOrientation
import app.settings.MainViewHolder
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.isImageType
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Controller.Extention.loadImageWithPlaceHolder
import ir.braderio.teentaak.Model.ServiceAttachment
import ir.braderio.teentaak.Model.IdName
import ir.braderio.teentaak.Model.ItemSummary
import ir.braderio.teentaak.Model.Product
import ir.braderio.teentaak.Model.ServiceItem
import ir.braderio.teentaak.Model.EventItem as ServiceMarketItem
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.CategoryServiceFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServicesByTagFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServiceCategoryFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServiceMarketFragment
import ir.braderio.teentaak.View.Fragment.Content.ServiceMarket.ServiceTagsFragment
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BannerView
import ir.norsabex.lib.View.JustifiedTextView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RtlGrid

/**
 * Row holder for one EventItem section. Every list-style branch reuses the same category_list
 * RecyclerView and swaps in whichever per-style adapter fits the section. Because the holder is
 * recycled, each branch resets visibility and replaces click listeners rather than relying on
 * earlier state.
 */
class ServiceProductAdapter(containerView: View) : MoreViewHolder<ServiceMarketItem>(containerView) {

    /**
     * Created eagerly, unlike the adapters below, and attached to rc_single_service rather than
     * category_list. Only the gallery case of a single product uses it, and that case registers
     * its item layout during bindData instead of at construction.
     */
    private val galleryAdapter: MoreAdapter = MoreAdapter()


    /**
     * Built on the first getProductsAdapter call, so a holder that never shows square product
     * grids never creates it. Creation registers the item layout with its holder class and
     * attaches the adapter to the shared category_list.
     */
    private val lazyProductsAdapter: Lazy<MoreAdapter> = lazy {
        MoreAdapter().apply {
            register(RegisterItem(R.layout.item_service_product, ProductsHolder::class.java))
            attachTo(containerView.findViewById(R.id.category_list))
        }
    }

    /**
     * Backs the more_than_one_banner row; unlike the other list adapters, it is given data.banners
     * directly instead of parsed JSON.
     */
    private val lazyBannersAdapter: Lazy<MoreAdapter> = lazy {
        MoreAdapter().apply {
            register(RegisterItem(R.layout.item_service_banner, ProductsBannerHolder::class.java))
            attachTo(containerView.findViewById(R.id.category_list))
        }
    }

    private val lazyCategoryProductAdapter: Lazy<MoreAdapter> = lazy {
        MoreAdapter().apply {
            register(RegisterItem(R.layout.item_service_product, CategoryProductHolder::class.java))
            attachTo(containerView.findViewById(R.id.category_list))
        }
    }

    /**
     * Backs the categories section, which fills it with ItemSummary entries parsed from
     * dynamicData.
     */
    private val lazyCategoryAdapter: Lazy<MoreAdapter> = lazy {
        MoreAdapter().apply {
            register(RegisterItem(R.layout.item_service_category, CategoryHolder::class.java))
            attachTo(containerView.findViewById(R.id.category_list))
        }
    }

    /**
     * Backs the tags section, which fills it with IdName entries parsed from dynamicData.
     */
    private val lazyTagsAdapter: Lazy<MoreAdapter> = lazy {
        MoreAdapter().apply {
            register(RegisterItem(R.layout.item_service_tag, TagHolder::class.java))
            attachTo(containerView.findViewById(R.id.category_list))
        }
    }

    /**
     * Used for products whose displayEachProduct is rectangle_horizontal.
     */
    private val lazyRectangleAdapter: Lazy<MoreAdapter> = lazy {
        MoreAdapter().apply {
            register(RegisterItem(R.layout.item_service_product_rectangle, RectangleProductHolder::class.java))
            attachTo(containerView.findViewById(R.id.category_list))
        }
    }

    /**
     * Used for products whose displayEachProduct is rectangle_vertical.
     */
    private val lazyVerticalAdapter: Lazy<MoreAdapter> = lazy {
        MoreAdapter().apply {
            register(RegisterItem(R.layout.item_service_product_vertical, VerticalProductHolder::class.java))
            attachTo(containerView.findViewById(R.id.category_list))
        }
    }


    /**
     * Runs on every bind of this recycled holder and branches on itemType, then on display or
     * displayEachProduct or detailType. Each branch sets the visibility of the shared views
     * itself, so a branch must hide any view it does not use or that view keeps its state from the
     * previous bind. The subTitle and, in most branches, title are force-unwrapped, so they must
     * be non-null.
     */
    override fun bindData(data: ServiceMarketItem, payloads: List<Any>) {

        // Passes the bound item to the shared DataLoader instance before any view is touched, so
        // it receives each item as it is bound.
        DataLoader.getInstance().setServiceMarketItem(data)
        containerView.findViewById<MTextViewBold>(R.id.category_title).run {
            text = data.title
        }
        containerView.findViewById<MTextView>(R.id.category_sub_title).run {
            text = data.subTitle

            // Hides the subtitle when it is blank after trimming. For example, "  " gives an empty
            // string and hides the view. A null subTitle throws here.
            Utils.show(data.subTitle!!.trim().isNotEmpty(), containerView.findViewById<MTextView>(R.id.category_sub_title))
        }

        // The three products styles share the same steps and differ only in adapter, item layout
        // and the ListOrientation passed to the more screen.
        if (data.itemType == "products") {
            // rectangle_vertical uses the vertical adapter; the more screen opens with
            // ListOrientation.Vertical.
            if (data.displayEachProduct == "rectangle_vertical") {
                Utils.show(true, containerView.findViewById<LinearLayout>(R.id.layout_title))
                Utils.show(false, containerView.findViewById<CardView>(R.id.cv_category_banner_row))
                containerView.findViewById<RecyclerView>(R.id.category_list).run {
                    Utils.show(true, this)
                    Utils.show(false, containerView.findViewById<AppCompatImageView>(R.id.imv_category))
                    Utils.show(false, containerView.findViewById<View>(R.id.single_service))
                    Utils.show(true, containerView.findViewById<AppCompatImageView>(R.id.category_more))
                    // Clearing before the adapter is set and loaded removes items that an earlier
                    // bind of this recycled holder put into the same lazily shared adapter.
                    getVerticalAdapter().removeAllData()
                    adapter = getVerticalAdapter()
                    // data.row, converted with toInt(), is the count argument of the horizontal
                    // RtlGrid, so the server decides how many lines the product strip uses.
                    layoutManager = RtlGrid(containerView.context, data.row.toInt(), RecyclerView.HORIZONTAL, false)
                    // dynamicData holds a JSON array of ServiceItem objects. It is parsed on every
                    // bind, and the result is converted to a List for loadData.
                    val products = ExpensiveObject.mGson.fromJson(data.dynamicData, Array<ServiceItem>::class.java).toList()
                    getVerticalAdapter().loadData(products)
                    // Calling setOnClickListener replaces the listener from any previous bind, so
                    // the more button always opens the screen for the section currently bound.
                    containerView.findViewById<AppCompatImageView>(R.id.category_more).setOnClickListener {
                        // The cast throws a ClassCastException if the hosting context does not
                        // implement FragmentNavigation. The same requirement applies to every
                        // click handler in this method.
                        val fp = containerView.context as BaseFragment.FragmentNavigation
                        // Opens the full list for this tile: the title, an empty second argument,
                        // data.tileId, and the orientation value that matches the strip style.
                        val fragment = CategoryServiceFragment.newInstance(data.title!!, "", data.tileId, ListOrientation.Vertical.value)
                        fragment.setToolbar(data.title)
                        fp.pushFragment(fragment)
                    }
                }
            } else {
                // rectangle_horizontal follows the same steps with the rectangle adapter and
                // ListOrientation.Horizontal.
                if (data.displayEachProduct == "rectangle_horizontal") {
                    Utils.show(true, containerView.findViewById<LinearLayout>(R.id.layout_title))
                    Utils.show(false, containerView.findViewById<CardView>(R.id.cv_category_banner_row))
                    containerView.findViewById<RecyclerView>(R.id.category_list).run {
                        Utils.show(true, this)
                        Utils.show(false, containerView.findViewById<AppCompatImageView>(R.id.imv_category))
                        Utils.show(false, containerView.findViewById<View>(R.id.single_service))
                        Utils.show(true, containerView.findViewById<AppCompatImageView>(R.id.category_more))

                        getRectangleAdapter().removeAllData()
                        adapter = getRectangleAdapter()
                        layoutManager = RtlGrid(containerView.context, data.row.toInt(), RecyclerView.HORIZONTAL, false)
                        val products = ExpensiveObject.mGson.fromJson(data.dynamicData, Array<ServiceItem>::class.java).toList()
                        getRectangleAdapter().loadData(products)
                        containerView.findViewById<AppCompatImageView>(R.id.category_more).setOnClickListener {
                            val fp = containerView.context as BaseFragment.FragmentNavigation
                            val fragment = CategoryServiceFragment.newInstance(data.title!!, "", data.tileId, ListOrientation.Horizontal.value)
                            fragment.setToolbar(data.title)
                            fp.pushFragment(fragment)
                        }
                    }
                } else {
                    // Any other displayEachProduct value, including null, falls through to the
                    // square product adapter and ListOrientation.Square.
                    Utils.show(true, containerView.findViewById<LinearLayout>(R.id.layout_title))
                    Utils.show(false, containerView.findViewById<CardView>(R.id.cv_category_banner_row))

                    containerView.findViewById<RecyclerView>(R.id.category_list).run {
                        Utils.show(true, this)
                        Utils.show(false, containerView.findViewById<AppCompatImageView>(R.id.imv_category))
                        Utils.show(false, containerView.findViewById<View>(R.id.single_service))
                        Utils.show(true, containerView.findViewById<AppCompatImageView>(R.id.category_more))

                        getProductsAdapter().removeAllData()
                        adapter = getProductsAdapter()
                        layoutManager = RtlGrid(containerView.context, data.row.toInt(), RecyclerView.HORIZONTAL, false)
                        val products = ExpensiveObject.mGson.fromJson(data.dynamicData, Array<ServiceItem>::class.java).toList()
                        getProductsAdapter().loadData(products)
                        containerView.findViewById<AppCompatImageView>(R.id.category_more).setOnClickListener {
                            val fp = containerView.context as BaseFragment.FragmentNavigation
                            val fragment = CategoryServiceFragment.newInstance(data.title!!, "", data.tileId, ListOrientation.Square.value)
                            fragment.setToolbar(data.title)
                            fp.pushFragment(fragment)
                        }
                    }
                }
            }
        } else if (data.itemType == "banners") {
            // slider_banner shows the banner card with its title row; the list, the single image,
            // the single-service card and the more button are hidden.
            if (data.display == "slider_banner") {
                Utils.show(true, containerView.findViewById<LinearLayout>(R.id.layout_title))
                containerView.findViewById<CardView>(R.id.cv_category_banner_row).run {
                    Utils.show(true, this)
                    Utils.show(false, containerView.findViewById<RecyclerView>(R.id.category_list))
                    Utils.show(false, containerView.findViewById<AppCompatImageView>(R.id.imv_category))
                    Utils.show(false, containerView.findViewById<View>(R.id.single_service))
                    Utils.show(false, containerView.findViewById<AppCompatImageView>(R.id.category_more))
                    // The banners list is captured by the click listener below, so click positions
                    // index into the same list whose URLs were handed to the BannerView.
                    val banners = data.banners
                    val titlesDetails = ArrayList<String>()
                    // BannerView receives only the image strings, in list order, so position n in
                    // its click callback corresponds to banners[n].
                    banners.forEach { titlesDetails.add(it.banner) }
                    containerView.findViewById<BannerView>(R.id.category_banner).setImagesUrl(titlesDetails)
                    // Each bind installs a fresh listener that routes a tap by the tapped banner's
                    // connect value. A value other than service_market, category or tags does
                    // nothing.
                    containerView.findViewById<BannerView>(R.id.category_banner).setOnItemClickListener(object : BannerView.OnItemClickListener {
                        override fun onItemClick(position: Int) {
                            // The null check on serviceId guards all three routes. A category or
                            // tags banner without a serviceId is therefore not clickable, even
                            // though those routes do not read serviceId.
                            if (banners[position].serviceId != null) {
                                if (banners[position].connect == "service_market") {
                                    val fp = containerView.context as BaseFragment.FragmentNavigation
                                    val fragment = ServiceMarketFragment.newInstance(data.title!!, banners[position].serviceId!!)
                                    // The static icons on MainViewHolder are force-unwrapped, so
                                    // all three must already be set before a service_market banner
                                    // is tapped.
                                    fragment.setToolbarData(data.title!!, MainViewHolder.iconSettings!!, MainViewHolder.iconCart!!, MainViewHolder.iconHelp!!)
                                    fp.pushFragment(fragment)
                                } else if (banners[position].connect == "category") {
                                    val fp = containerView.context as BaseFragment.FragmentNavigation
                                    // The category route passes the banner's categoryId, which
                                    // must be non-null, with empty strings for the tile id and
                                    // orientation.
                                    val fragment = CategoryServiceFragment.newInstance(
                                            data.title!!,
                                            banners[position].categoryId!!,
                                            "",
                                            ""
                                    )
                                    fragment.setToolbar(data.title)
                                    fp.pushFragment(fragment)
                                } else if (banners[position].connect == "tags") {
                                    // Each tag's id, which must be non-null, is turned into a
                                    // string. For example, tags with ids 4 and 9 give ["4", "9"]
                                    // for ServicesByTagFragment.
                                    val tagsList: ArrayList<String> = ArrayList()
                                    val size = banners[position].tags.size
                                    for (i in 0 until size) {
                                        val tag = banners[position].tags.get(i).id!!
                                        tagsList.add(tag.toString())
                                    }
                                    val fp = containerView.context as BaseFragment.FragmentNavigation
                                    val fragment = ServicesByTagFragment.newInstance(data.title!!, tagsList)
                                    fragment.setToolbar(data.title)
                                    fp.pushFragment(fragment)
                                }
                            }
                        }
                    })
                }
            } else {
                // The title is hidden and only the first banner is used. With an empty list, the
                // image and click listener are cleared.
                if (data.display == "one_banner") {
                    Utils.show(false, containerView.findViewById<CardView>(R.id.cv_category_banner_row))
                    Utils.show(false, containerView.findViewById<RecyclerView>(R.id.category_list))
                    Utils.show(false, containerView.findViewById<LinearLayout>(R.id.layout_title))
                    Utils.show(true, containerView.findViewById<AppCompatImageView>(R.id.imv_category))
                    Utils.show(false, containerView.findViewById<View>(R.id.single_service))
                    Utils.show(false, containerView.findViewById<AppCompatImageView>(R.id.category_more))

                    // Only banners[0] is read, both for the image and for the click routing. Any
                    // further banners are ignored in this layout.
                    if (data.banners.size > 0) {
                        containerView.findViewById<AppCompatImageView>(R.id.imv_category).run {
                            loadImageWithCallback(containerView.context, data.banners.get(0).banner.toString())
                        }
                        containerView.findViewById<AppCompatImageView>(R.id.imv_category).setOnClickListener {
                            // connect.toString() turns a null connect into the text "null", which
                            // matches none of the three routes, so the tap does nothing. Unlike
                            // the slider, this path does not check serviceId before taking the
                            // category or tags route.
                            if (data.banners.get(0).connect.toString() == "service_market") {
                                val fp = containerView.context as BaseFragment.FragmentNavigation
                                val fragment = ServiceMarketFragment.newInstance(data.title!!, data.banners.get(0).serviceId!!)
                                fragment.setToolbarData(data.title!!, MainViewHolder.iconSettings!!, MainViewHolder.iconCart!!, MainViewHolder.iconHelp!!)
                                fp.pushFragment(fragment)
                            }
                            else if (data.banners.get(0).connect.toString() == "category") {
                                val fp = containerView.context as BaseFragment.FragmentNavigation
                                val fragment = CategoryServiceFragment.newInstance(
                                        data.title!!,
                                        data.banners.get(0).categoryId!!,
                                        "",
                                        ""
                                )
                                fragment.setToolbar(data.title)
                                fp.pushFragment(fragment)
                            } else if (data.banners.get(0).connect.toString() == "tags") {
                                val tagsList: ArrayList<String> = ArrayList()
                                val size = data.banners.get(0).tags.size
                                for (i in 0 until size) {
                                    val tag = data.banners.get(0).tags.get(i).id!!
                                    tagsList.add(tag.toString())
                                }
                                val fp = containerView.context as BaseFragment.FragmentNavigation
                                val fragment = ServicesByTagFragment.newInstance(data.title!!, tagsList)
                                fragment.setToolbar(data.title)
                                fp.pushFragment(fragment)
                            }

                        }
                    } else {
                        // Clearing both the image and the listener stops a recycled holder from
                        // showing, or reacting with, the banner of an earlier bind.
                        containerView.findViewById<AppCompatImageView>(R.id.imv_category).setImageDrawable(null)
                        containerView.findViewById<AppCompatImageView>(R.id.imv_category).setOnClickListener(null)
                    }

                } else {
                    // more_than_one_banner shows every banner in a one-line horizontal strip under
                    // the title. The more button is hidden, so no more screen is reachable from
                    // this section.
                    if (data.display == "more_than_one_banner") {
                        Utils.show(false, containerView.findViewById<CardView>(R.id.cv_category_banner_row))
                        containerView.findViewById<RecyclerView>(R.id.category_list).run {
                            Utils.show(true, this)
                            Utils.show(false, containerView.findViewById<AppCompatImageView>(R.id.imv_category))
                            Utils.show(true, containerView.findViewById<LinearLayout>(R.id.layout_title))
                            Utils.show(false, containerView.findViewById<View>(R.id.single_service))
                            Utils.show(false, containerView.findViewById<AppCompatImageView>(R.id.category_more))

                            getBannersAdapter().removeAllData()
                            adapter = getBannersAdapter()
                            // The count argument is fixed at 1 here rather than read from
                            // data.row, so banners always form a single line.
                            layoutManager = RtlGrid(containerView.context, 1, RecyclerView.HORIZONTAL, false)
                            getBannersAdapter().loadData(data.banners)
                        }
                    }
                }
            }
        } else {
            // static_detail leaves only the title row (title and subtitle) visible; every other
            // part of the row is hidden.
            if (data.itemType == "static_detail") {
                Utils.show(true, containerView.findViewById<LinearLayout>(R.id.layout_title))
                Utils.show(false, containerView.findViewById<CardView>(R.id.cv_category_banner_row))
                Utils.show(false, containerView.findViewById<RecyclerView>(R.id.category_list))
                Utils.show(false, containerView.findViewById<AppCompatImageView>(R.id.imv_category))
                Utils.show(false, containerView.findViewById<View>(R.id.single_service))
                Utils.show(false, containerView.findViewById<AppCompatImageView>(R.id.category_more))

            } else {
                // categories shows category tiles in a two-column vertical grid under the title,
                // with a more button.
                if (data.itemType == "categories") {
                    Utils.show(true, containerView.findViewById<LinearLayout>(R.id.layout_title))
                    Utils.show(false, containerView.findViewById<CardView>(R.id.cv_category_banner_row))
                    containerView.findViewById<RecyclerView>(R.id.category_list).run {
                        Utils.show(true, this)
                        Utils.show(false, containerView.findViewById<View>(R.id.single_service))
                        Utils.show(false, containerView.findViewById<AppCompatImageView>(R.id.imv_category))
                        getCategoryAdapter().removeAllData()
                        adapter = getCategoryAdapter()
                        layoutManager = RtlGrid(containerView.context, 2, RecyclerView.VERTICAL, false)
                        Utils.show(true, containerView.findViewById<AppCompatImageView>(R.id.category_more))

                        // dynamicData is parsed as ItemSummary entries here, a different model
                        // from the product strips.
                        val products = ExpensiveObject.mGson.fromJson(data.dynamicData, Array<ItemSummary>::class.java).toList()
                        // Long lists show only the first six categories
                        if (products.size > 7) {
                            val productsItem = ArrayList<ItemSummary>()
                            // The range 0..5 copies six items. With exactly 7 categories the test
                            // fails and all seven are shown; with 8 or more, six are shown.
                            for (i in 0..5) {
                                productsItem.add(products[i])
                            }
                            getCategoryAdapter().loadData(productsItem)
                        } else {
                            getCategoryAdapter().loadData(products)
                        }
                        // Unlike the product strips, the more screen here takes no arguments from
                        // this item; only the toolbar title comes from data.title.
                        containerView.findViewById<AppCompatImageView>(R.id.category_more).setOnClickListener {
                            val fp = containerView.context as BaseFragment.FragmentNavigation
                            val fragment = ServiceCategoryFragment.newInstance()
                            fragment.setToolbar(data.title)
                            fp.pushFragment(fragment)
                        }
                    }

                } else if (data.itemType == "product") {
                    // product shows a single-service card in place of every list and banner view.
                    // Only the first Product parsed from dynamicData is displayed.
                    Utils.show(false, containerView.findViewById<LinearLayout>(R.id.layout_title))
                    Utils.show(false, containerView.findViewById<CardView>(R.id.cv_category_banner_row))
                    Utils.show(false, containerView.findViewById<RecyclerView>(R.id.category_list))
                    Utils.show(false, containerView.findViewById<AppCompatImageView>(R.id.imv_category))
                    Utils.show(true, containerView.findViewById<View>(R.id.single_service))
                    Utils.show(false, containerView.findViewById<AppCompatImageView>(R.id.category_more))
                    // asList wraps the parsed array, and only index 0 is read below.
                    val products = ExpensiveObject.mGson.fromJson(data.dynamicData, Array<Product>::class.java).asList()
                    // With an empty array nothing is filled and no click listener is set, although
                    // the card itself was made visible above.
                    if (products.size > 0) {
                        // detailType chooses the card's lower part. gallery shows image
                        // attachments, description shows text, and anything else shows neither.
                        if (data.detailType == "gallery") {
                            val imageGellery = ArrayList<ServiceAttachment>()
                            containerView.findViewById<RecyclerView>(R.id.rc_single_service).run {
                                Utils.show(true, this)
                                Utils.show(false, containerView.findViewById<JustifiedTextView>(R.id.tv_single_service_description))
                                containerView.findViewById<MTextViewBold>(R.id.tv_single_service_title).text = products[0].title
                                containerView.findViewById<MTextView>(R.id.tv_single_service_category).text = products[0].categoryName
                                containerView.findViewById<MTextView>(R.id.tv_single_service_rate).text = products[0].rate
                                containerView.findViewById<AppCompatImageView>(R.id.imv_single_service).loadImageWithPlaceHolder(containerView.context, products[0].icon!!, containerView.findViewById<ProgressView>(R.id.pv_loading_single_service))
                                // The range 0..size-1 is empty when the gallery has no entries, so
                                // the loop is skipped and an empty list is loaded. A null gallery
                                // throws at the unwrap.
                                for (i in 0..products[0].gallery!!.size - 1) {
                                    val temi = products[0].gallery!!.get(i).type
                                    // Each attachment's type must be non-null. Only entries whose
                                    // type passes isImageType reach the gallery list, so other
                                    // attachment types are left out.
                                    if (isImageType(temi!!)) {
                                        imageGellery.add(products[0].gallery!!.get(i))
                                    }
                                }
                                // The gallery adapter is set on rc_single_service before its item
                                // type is registered and data loaded. It is cleared before loading
                                // so that a recycled holder does not keep earlier images.
                                adapter = galleryAdapter
                                layoutManager = RtlGrid(containerView.context, 1, RecyclerView.HORIZONTAL, false)
                                galleryAdapter.register(RegisterItem(R.layout.item_service_gallery, ServiceGalleryAdapter::class.java))
                                galleryAdapter.startAnimPosition(1)
                                galleryAdapter.removeAllData()
                                galleryAdapter.loadData(imageGellery)
                                galleryAdapter.attachTo(containerView.findViewById<RecyclerView>(R.id.rc_single_service))
                            }

                        } else if (data.detailType == "description") {

                            // Shows the justified description and hides the gallery list. The
                            // title, category, rate and icon are filled as in the other detail
                            // types.
                            containerView.findViewById<JustifiedTextView>(R.id.tv_single_service_description).run {
                                Utils.show(true, this)
                                Utils.show(false, containerView.findViewById<RecyclerView>(R.id.rc_single_service))
                                containerView.findViewById<MTextViewBold>(R.id.tv_single_service_title).text = products[0].title
                                containerView.findViewById<MTextView>(R.id.tv_single_service_category).text = products[0].categoryName
                                containerView.findViewById<MTextView>(R.id.tv_single_service_rate).text = products[0].rate
                                containerView.findViewById<JustifiedTextView>(R.id.tv_single_service_description).setText(products[0].description.toString())
                                containerView.findViewById<AppCompatImageView>(R.id.imv_single_service).loadImageWithPlaceHolder(containerView.context, products[0].icon!!, containerView.findViewById<ProgressView>(R.id.pv_loading_single_service))
                            }

                        } else {
                            // For any other detailType, both the gallery and the description are
                            // hidden, leaving the header fields and the icon.
                            Utils.show(false, containerView.findViewById<RecyclerView>(R.id.rc_single_service))
                            Utils.show(false, containerView.findViewById<JustifiedTextView>(R.id.tv_single_service_description))
                            containerView.findViewById<MTextViewBold>(R.id.tv_single_service_title).text = products[0].title
                            containerView.findViewById<MTextView>(R.id.tv_single_service_category).text = products[0].categoryName
                            containerView.findViewById<MTextView>(R.id.tv_single_service_rate).text = products[0].rate
                            // The icon must be non-null. The ProgressView is handed to the loader
                            // together with the image view.
                            containerView.findViewById<AppCompatImageView>(R.id.imv_single_service).loadImageWithPlaceHolder(containerView.context, products[0].icon!!, containerView.findViewById<ProgressView>(R.id.pv_loading_single_service))
                        }

                        // A tap anywhere on the card opens the service page for products[0].id,
                        // which must be non-null, using the same toolbar icons as the banner
                        // routes.
                        containerView.findViewById<LinearLayout>(R.id.layout_single_service).setOnClickListener {
                            val fp = containerView.context as BaseFragment.FragmentNavigation
                            val fragment = ServiceMarketFragment.newInstance(data.title!!, products[0].id!!)
                            fragment.setToolbarData(data.title, MainViewHolder.iconSettings!!, MainViewHolder.iconCart!!, MainViewHolder.iconHelp!!)
                            fp.pushFragment(fragment)
                        }
                    }
                } else {
                    // tags shows a one-line horizontal strip of tags under the title, with a more
                    // button.
                    if (data.itemType == "tags") {
                        Utils.show(true, containerView.findViewById<LinearLayout>(R.id.layout_title))
                        Utils.show(false, containerView.findViewById<CardView>(R.id.cv_category_banner_row))
                        containerView.findViewById<RecyclerView>(R.id.category_list).run {
                            Utils.show(true, this)

                            Utils.show(false, containerView.findViewById<AppCompatImageView>(R.id.imv_category))
                            Utils.show(false, containerView.findViewById<View>(R.id.single_service))
                            Utils.show(true, containerView.findViewById<AppCompatImageView>(R.id.category_more))

                            // When both title and subTitle are blank after trimming, the title row
                            // and the more button are hidden again. For example, "" and " " hide
                            // both. Either value being null throws here.
                            if (data.title!!.trim().isEmpty() && data.subTitle!!.trim().isEmpty()) {
                                Utils.show(false, containerView.findViewById<LinearLayout>(R.id.layout_title))
                                Utils.show(false, containerView.findViewById<AppCompatImageView>(R.id.category_more))
                            }
                            // dynamicData is parsed as IdName pairs, and this full list is also
                            // what the more button passes on.
                            val products = ExpensiveObject.mGson.fromJson(data.dynamicData, Array<IdName>::class.java).asList()
                            getTagsAdapter().removeAllData()
                            adapter = getTagsAdapter()
                            layoutManager = RtlGrid(containerView.context, 1, RecyclerView.HORIZONTAL, false)
                            // Long lists show only the first nine tags
                            if (products.size > 10) {
                                val productsItem = ArrayList<IdName>()
                                // The range 0..8 copies nine items. With exactly 10 tags all ten
                                // show; with 11 or more, nine show.
                                for (i in 0..8) {
                                    productsItem.add(products[i])
                                }
                                getTagsAdapter().loadData(productsItem)
                            } else {
                                getTagsAdapter().loadData(products)
                            }
                            containerView.findViewById<AppCompatImageView>(R.id.category_more).setOnClickListener {
                                val fp = containerView.context as BaseFragment.FragmentNavigation
                                // The more screen receives the full parsed tag list, not the
                                // shortened list shown in the strip.
                                val fragment = ServiceTagsFragment.newInstance(products)
                                fragment.setToolbar(data.title)
                                fp.pushFragment(fragment)
                            }
                        }
                    } else {
                        // Any other itemType, including null, hides every part of the row, so it
                        // contributes nothing visible.
                        Utils.show(false, containerView.findViewById<LinearLayout>(R.id.layout_title))
                        Utils.show(false, containerView.findViewById<CardView>(R.id.cv_category_banner_row))
                        Utils.show(false, containerView.findViewById<RecyclerView>(R.id.category_list))
                        Utils.show(false, containerView.findViewById<AppCompatImageView>(R.id.imv_category))
                        Utils.show(false, containerView.findViewById<View>(R.id.single_service))
                        Utils.show(false, containerView.findViewById<AppCompatImageView>(R.id.category_more))

                    }
                }
            }
        }
    }

    /**
     * Each getter reads its Lazy's value. The first call builds the adapter and attaches it to
     * category_list, and later calls return that same instance for the life of this holder.
     */
    private fun getProductsAdapter(): MoreAdapter = lazyProductsAdapter.value
    private fun getBannersAdapter(): MoreAdapter = lazyBannersAdapter.value
    private fun getCategoryAdapter(): MoreAdapter = lazyCategoryAdapter.value
    private fun getRectangleAdapter(): MoreAdapter = lazyRectangleAdapter.value
    private fun getTagsAdapter(): MoreAdapter = lazyTagsAdapter.value
    private fun getVerticalAdapter(): MoreAdapter = lazyVerticalAdapter.value
}
