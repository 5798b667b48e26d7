/*
 * Binds one EventItem row into a reused container view, picking a section from itemType and, for
 * banners, from display. bindData sets the shared title and subtitle and then calls one bind
 * method. Each bind method shows or hides the same six child views, fills the area it uses, and
 * wires clicks that push a fragment through the host context cast to
 * BaseFragment.FragmentNavigation. The six lazily built MoreAdapters all attach to the one
 * category_list RecyclerView. Each list-based bind installs its own adapter and layout manager,
 * empties that adapter, and loads items Gson-parsed from the row's dynamicData JSON into the model
 * type the section expects.
 */
package ir.braderio.teentaak.Controller.Adapter.Consult

import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.main.LayoutIds
import app.main.ViewIds
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Model.ConsultantCategory
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.Model.NamedItem
import ir.braderio.teentaak.Model.Tag
import ir.braderio.teentaak.Model.TreeNode
import ir.braderio.teentaak.View.Fragment.Content.CategoryFragment
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultFragment
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultantsByTagFragment as TagConsultantsFragment
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultantCategoriesFragment as ItemConsultantsFragment
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultTagsFragment
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultantListFragment
import ir.braderio.teentaak.View.Fragment.Content.Consult.ConsultantsFragment
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BannerView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import ir.norsabex.lib.View.RtlGrid

/**
 * The same holder is bound again for other rows, so each branch sets visibility itself and list
 * branches clear their adapter before loading, leaving nothing from the previous row.
 */
class ConsultantAdapter(containerView: View) : MoreViewHolder<EventItem>(containerView) {
    /**
     * Created only on first use. All six adapters share category_list, so the adapter a bind
     * method assigns decides what the list shows at that moment.
     */
    private val bannersAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem (LayoutIds.item_banner, BannersHolder::class.java))
            attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
        }
    }
    private val consultantsAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem (LayoutIds.item_consultant, ConsultantsHolder::class.java))
            attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
        }
    }
    private val verticalAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem (LayoutIds.item_consultant_vertical, ConsultantVerticalHolder::class.java))
            attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
        }
    }
    private val horizontalAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem (LayoutIds.item_consultant_horizontal, ConsultantHorizontalHolder::class.java))
            attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
        }
    }
    private val categoryAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem (LayoutIds.item_category, CategoryHolder::class.java))
            attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
        }
    }
    private val tagAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem (LayoutIds.item_tag, TagHolder::class.java))
            attachTo(containerView.findViewById<RecyclerView>(ViewIds.category_list))
        }
    }

    /**
     * Opens the screen a banner points to. connect picks which of the other arguments is used: id
     * for "consultant", tags for "tags", link for "link", category for "category"; title becomes
     * the toolbar title except for "consultant", which gets an empty one.
     */
    private fun openTarget(
        connect: String,
        title: String,
        id: String,
        link: String,
        category: String,
        tags: ArrayList<Tag>
    ) {
        // A connect value matching none of the four branches does nothing on click. Every branch
        // casts the context to BaseFragment.FragmentNavigation, so the host must implement it.
        when (connect) {
            "consultant" -> (containerView.context as BaseFragment.FragmentNavigation).pushFragment(
                ConsultFragment.newInstance(id)
                    .apply { setToolbarData("") })
            "tags" ->
                (containerView.context as BaseFragment.FragmentNavigation).pushFragment(
                    TagConsultantsFragment.newInstance(arrayListOf<Int>().apply {
                        // Every tag needs a non-null id; the !! throws on click otherwise.
                        tags.forEach {
                            this.add(it.id!!)
                        }
                    })
                        .apply { setToolbarData(title) })
            "link" ->
                (containerView.context as BaseFragment.FragmentNavigation).pushFragment(
                    CategoryFragment.newInstance(
                        EventItem().also { it.link = link })
                        .apply { setToolbarData(title) })
            "category" -> {
                (containerView.context as BaseFragment.FragmentNavigation).pushFragment(
                    ConsultantsFragment.newInstance(
                        arrayListOf<Int>().apply {
                            // category must be an integer string. An empty value, as passed for a
                            // banner without categoryId, throws NumberFormatException here.
                            this.add(category.toInt())
                        }
                    )
                        .apply { setToolbarData(title) }
                )
            }
        }
    }

    /**
     * Lays out one of three banner styles. A display value matching none of them changes no
     * visibility, so the views keep their state from the last bind.
     */
    private fun bindBanners(data: EventItem) {
        when (data.display) {
            "one_banner" -> {
                // Only the single picture card is shown; the header, list, slider and more button
                // are hidden.
                Utils.show(false, containerView.findViewById<CardView>(ViewIds.cv_category_banner_row))
                Utils.show(false, containerView.findViewById<RecyclerView>(ViewIds.category_list))
                Utils.show(false, containerView.findViewById<LinearLayout>(ViewIds.layout_title))
                Utils.show(true, containerView.findViewById<CardView>(ViewIds.cv_category_pic))
                Utils.show(false, containerView.findViewById<View>(ViewIds.single_consultant))
                Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.category_more))


                // When there are no banners, the image and click listener are cleared.
                if (data.banners.size > 0) {
                    // Only the first banner is used, even when the list holds more.
                    containerView.findViewById<AppCompatImageView>(ViewIds.imv_category).loadImageWithCallback(
                        containerView.context,
                        data.banners[0].banner.toString()
                    )
                    containerView.findViewById<AppCompatImageView>(ViewIds.imv_category).setOnClickListener {
                        // Connect and title are forced non-null; the fields a connect type may not
                        // use fall back to empty.
                        openTarget(
                            data.banners[0].connect!!,
                            data.banners[0].title!!,
                            data.banners[0].consultant.orEmpty(),
                            data.banners[0].link.orEmpty(),
                            data.banners[0].categoryId.orEmpty(),
                            data.banners[0].tags ?: arrayListOf()
                        )
                    }
                } else {
                    // Without this reset a recycled holder would keep the previous row's image and
                    // click target.
                    containerView.findViewById<AppCompatImageView>(ViewIds.imv_category).setImageDrawable(null)
                    containerView.findViewById<AppCompatImageView>(ViewIds.imv_category).setOnClickListener(null)
                }
            }
            "more_than_one_banner" -> {
                Utils.show(false, containerView.findViewById<CardView>(ViewIds.cv_category_banner_row))
                Utils.show(true, containerView.findViewById<RecyclerView>(ViewIds.category_list))
                Utils.show(false, containerView.findViewById<CardView>(ViewIds.cv_category_pic))
                Utils.show(true, containerView.findViewById<LinearLayout>(ViewIds.layout_title))
                Utils.show(false, containerView.findViewById<View>(ViewIds.single_consultant))
                Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.category_more))

                // Emptied first so banners from a row this holder showed before are not kept next
                // to the new ones.
                bannersAdapter.removeAllData()
                containerView.findViewById<RecyclerView>(ViewIds.category_list).apply {
                    adapter = bannersAdapter
                    // Span count 1 in horizontal orientation gives one sideways-scrolling row of
                    // banners.
                    layoutManager = RtlGrid(context, 1, RecyclerView.HORIZONTAL, false)
                }.also {
                    bannersAdapter.loadData(data.banners)
                }
            }
            "slider_banner" -> {
                Utils.show(true, containerView.findViewById<LinearLayout>(ViewIds.layout_title))
                Utils.show(true, containerView.findViewById<CardView>(ViewIds.cv_category_banner_row))
                Utils.show(false, containerView.findViewById<RecyclerView>(ViewIds.category_list))
                Utils.show(false, containerView.findViewById<CardView>(ViewIds.cv_category_pic))
                Utils.show(false, containerView.findViewById<View>(ViewIds.single_consultant))
                Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.category_more))

                // Every banner must have a non-null banner URL; the !! throws otherwise.
                val images = arrayListOf<String>()
                data.banners.forEach {
                    images.add(it.banner!!)
                }

                // images and banners both come from data.banners in the same order, so the clicked
                // slide position also indexes the matching banner.
                val banners = data.banners
                    containerView.findViewById<BannerView>(ViewIds.banner_slider).apply {
                        imagesUrl = images
                    }.also { it.setOnItemClickListener {
                        openTarget(
                            banners[it].connect!!,
                            banners[it].title!!,
                            banners[it].consultant.orEmpty(),
                            banners[it].link.orEmpty(),
                            banners[it].categoryId.orEmpty(),
                            banners[it].tags ?: arrayListOf()
                        )
                    } }

            }
        }
    }


        /**
         * Shows a two-column preview of category nodes parsed from dynamicData, with a more button
         * that opens the full consultant list for data.category.
         */
        private fun bindCategories(data: EventItem) {
            Utils.show(true, containerView.findViewById<LinearLayout>(ViewIds.layout_title))
            Utils.show(false, containerView.findViewById<CardView>(ViewIds.cv_category_banner_row))
            Utils.show(true, containerView.findViewById<RecyclerView>(ViewIds.category_list))
            Utils.show(false, containerView.findViewById<CardView>(ViewIds.cv_category_pic))
            Utils.show(false, containerView.findViewById<View>(ViewIds.single_consultant))
            Utils.show(true, containerView.findViewById<AppCompatImageView>(ViewIds.category_more))


            // Emptied before loading so categories from an earlier row don't stay in the list.
            categoryAdapter.removeAllData()

            containerView.findViewById<RecyclerView>(ViewIds.category_list).apply {
                adapter = categoryAdapter
                layoutManager = RtlGrid(context, 2, RecyclerView.VERTICAL, false)
            }.also {
                // dynamicData must be a JSON array of TreeNode objects; the whole array is parsed
                // even when only a preview is shown.
                val items = ExpensiveObject
                    .mGson.fromJson(data.dynamicData, Array<TreeNode>::class.java).toList()
                // Long lists are cut down to a short preview
                if (items.size > 7) {
                    val arr = arrayListOf<TreeNode>()
                    for (index in 0..5) {
                        arr.add(items[index])
                    }

                    categoryAdapter.loadData(arr)
                } else
                    categoryAdapter.loadData(items)
            }

            // The more button always opens the full list, whatever the preview was cut to;
            // data.title becomes the toolbar title.
            containerView.findViewById<AppCompatImageView>(ViewIds.category_more).also {
                it.setOnClickListener {
                    (containerView.context as BaseFragment.FragmentNavigation).pushFragment(
                        ConsultantListFragment.newInstance(data.category)
                            .apply { setToolbarData(data.title) })
                }
            }
        }

        /**
         * Shows one consultant card built only from the first parsed ConsultantCategory.
         */
        private fun bindConsultant(data: EventItem) {
            Utils.show(false, containerView.findViewById<LinearLayout>(ViewIds.layout_title))
            Utils.show(false, containerView.findViewById<CardView>(ViewIds.cv_category_banner_row))
            Utils.show(false, containerView.findViewById<RecyclerView>(ViewIds.category_list))
            Utils.show(false, containerView.findViewById<CardView>(ViewIds.cv_category_pic))
            Utils.show(true, containerView.findViewById<View>(ViewIds.single_consultant))
            Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.category_more))

            val items = ExpensiveObject
                .mGson.fromJson(data.dynamicData, Array<ConsultantCategory>::class.java).asList()
            // With an empty list only the visibility changes. Name, rate, image and click listener
            // keep whatever an earlier bind set on this holder.
            if (items.isNotEmpty()) {

                var name = ""
                // Name and family are joined with one space. A null family adds nothing, and a
                // null name with family "X" gives " X".
                name += items.getOrNull(0)?.consultant?.name ?: ""
                items.getOrNull(0)?.consultant?.family?.let { name += " $it" }

                containerView.findViewById<MTextViewBold>(ViewIds.tv_consultant_name).text = name
                // Category and rate may be null, which leaves the text views empty.
                containerView.findViewById<MTextView>(ViewIds.tv_single_consultant_category).text =
                    items.getOrNull(0)?.category
                containerView.findViewById<MTextView>(ViewIds.tv_consultant_rate).text =
                    items.getOrNull(0)?.logs?.rate
                // The first item's consultant is forced non-null here and again in the click
                // handler; a null consultant throws.
                containerView.findViewById<AppCompatImageView>(ViewIds.imv_single_consultant).loadImage(
                    containerView.context,
                    items[0].consultant!!.pic,
                    containerView.findViewById<ProgressView>(ViewIds.pv_loading_consultant)
                )

                // The whole consultant layout is the touch target and opens that consultant's
                // detail screen with an empty toolbar title.
                containerView.findViewById<LinearLayout>(ViewIds.layout_consultant).also { it.setOnClickListener {
                    (containerView.context as BaseFragment.FragmentNavigation).pushFragment(
                        ConsultFragment.newInstance(items[0].consultant!!.id)
                            .apply { setToolbarData("") })
                } }
            }
        }

        /**
         * Shows a single horizontal row of tags as a preview; the more button hands the full
         * parsed list to the tag screen.
         */
        private fun bindTags(data: EventItem) {
            Utils.show(true, containerView.findViewById<LinearLayout>(ViewIds.layout_title))
            Utils.show(false, containerView.findViewById<CardView>(ViewIds.cv_category_banner_row))
            Utils.show(true, containerView.findViewById<RecyclerView>(ViewIds.category_list))
            Utils.show(false, containerView.findViewById<CardView>(ViewIds.cv_category_pic))
            Utils.show(false, containerView.findViewById<View>(ViewIds.single_consultant))
            Utils.show(true, containerView.findViewById<AppCompatImageView>(ViewIds.category_more))

            // The header and more button are hidden only when both title and subtitle are blank.
            // Both are forced non-null, so a null value throws.
            if (data.title!!.trim().isEmpty()) {
                if (data.subTitle!!.trim().isEmpty()) {
                    Utils.show(false, containerView.findViewById<LinearLayout>(ViewIds.layout_title))
                    Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.category_more))
                }
            }

            val items = ExpensiveObject
                .mGson.fromJson(data.dynamicData, Array<NamedItem>::class.java).asList()
            // Emptied before loading so tags from a previous row don't remain.
            tagAdapter.removeAllData()

            containerView.findViewById<RecyclerView>(ViewIds.category_list).apply {
                adapter = tagAdapter
                layoutManager = RtlGrid(context, 1, RecyclerView.HORIZONTAL, false)
            }.also {
                // Example: 11 tags are cut to the first 9 (indices 0..8), while exactly 10 are all
                // shown.
                if (items.size > 10) {
                    val items2 = arrayListOf<NamedItem>()
                    for (i in 0..8) {
                        items2.add(items[i])
                    }
                    tagAdapter.loadData(items2)
                } else {
                    tagAdapter.loadData(items)

                }

            }


            // The full items list is passed, not the trimmed preview, so the tag screen sees every
            // tag.
            containerView.findViewById<AppCompatImageView>(ViewIds.category_more).also {
                it.setOnClickListener {
                    (containerView.context as BaseFragment.FragmentNavigation).pushFragment(
                           ConsultTagsFragment.newInstance(items)
                            .apply { setToolbarData(data.title) })
                }
            }

        }

        /**
         * Shows consultants in a horizontally scrolling grid whose card style comes from
         * displayEachProduct and whose span count comes from row.
         */
        private fun bindConsultants(data: EventItem) {
            Utils.show(true, containerView.findViewById<LinearLayout>(ViewIds.layout_title))
            Utils.show(false, containerView.findViewById<CardView>(ViewIds.cv_category_banner_row))
            Utils.show(true, containerView.findViewById<RecyclerView>(ViewIds.category_list))
            Utils.show(false, containerView.findViewById<CardView>(ViewIds.cv_category_pic))
            Utils.show(false, containerView.findViewById<View>(ViewIds.single_consultant))
            Utils.show(true, containerView.findViewById<AppCompatImageView>(ViewIds.category_more))

            // Parsed once and loaded into whichever of the three adapters the style picks.
            val items = ExpensiveObject
                .mGson.fromJson(data.dynamicData, Array<ConsultantCategory>::class.java).toList()


        // Any value other than the two rectangle styles falls back to the default consultant card.
        when(data.displayEachProduct) {
                "rectangle_vertical" -> {
                    verticalAdapter.removeAllData()

                    containerView.findViewById<RecyclerView>(ViewIds.category_list).apply {
                        adapter = verticalAdapter
                        // row is forced non-null and must parse as an Int; it becomes RtlGrid's
                        // span count. A null row throws, and a non-numeric one throws
                        // NumberFormatException.
                        layoutManager = RtlGrid(
                            context,
                            data.row!!.toInt(),
                            RecyclerView.HORIZONTAL,
                            false
                        )
                    }.also {
                        verticalAdapter.loadData(items)

                    }
                }
                "rectangle_horizontal" -> {
                    // Each style clears its own adapter before loading, since any of them may hold
                    // items from an earlier row.
                    horizontalAdapter.removeAllData()


                    containerView.findViewById<RecyclerView>(ViewIds.category_list).apply {
                        adapter = horizontalAdapter
                        layoutManager = RtlGrid(
                            context,
                            data.row!!.toInt(),
                            RecyclerView.HORIZONTAL,
                            false
                        )
                    }.also {
                        horizontalAdapter.loadData(items)

                    }
                }
                else -> {
                    // Default style, also used when displayEachProduct is null.
                    consultantsAdapter.removeAllData()

                    containerView.findViewById<RecyclerView>(ViewIds.category_list).apply {
                        adapter = consultantsAdapter
                        layoutManager = RtlGrid(
                            context,
                            data.row!!.toInt(),
                            RecyclerView.HORIZONTAL,
                            false
                        )
                    }.also {
                        consultantsAdapter.loadData(items)

                    }
                }
            }

            // The more button opens the consultants screen for data.itemId, passed as a string via
            // toString, with data.title as toolbar title.
            containerView.findViewById<AppCompatImageView>(ViewIds.category_more).also {
                it.setOnClickListener {
                    (containerView.context as BaseFragment.FragmentNavigation).pushFragment(
                        ItemConsultantsFragment.newInstance(data.itemId.toString())
                            .apply { setToolbarData(data.title) })
                }
            }
        }

        /**
         * Entry point for each bind: fills the shared header, then routes to one bind method by
         * itemType.
         */
        override fun bindData(data: EventItem, payloads: List<Any?>) {
            // Title and subtitle are filled for every itemType. Some branches then hide the whole
            // header, so these values are set even when they won't be seen.
            containerView.findViewById<MTextViewBold>(ViewIds.category_title).text = data.title
            containerView.findViewById<MTextView>(ViewIds.category_sub_title).text = data.subTitle
            // subTitle must be non-null. It is hidden when blank and shown otherwise.
            Utils.show(data.subTitle!!.trim().isNotEmpty(),
                containerView.findViewById<MTextView>(ViewIds.category_sub_title))

            // itemType picks the section. The branches cover "banners", "categories",
            // "consultant", "tags" and "consultants".
            when (data.itemType) {
                "banners" -> {
                    bindBanners(data)
                }
                "categories" -> {
                    bindCategories(data)
                }
                "consultant" -> {
                    bindConsultant(data)
                }
                "tags" -> {
                    bindTags(data)
                }
                "consultants" -> {
                    bindConsultants(data)
                }
                else -> {
                    // An unknown itemType hides all six parts, so a recycled holder shows nothing
                    // left over from its previous row.
                    Utils.show(false, containerView.findViewById<LinearLayout>(ViewIds.layout_title))
                    Utils.show(false, containerView.findViewById<CardView>(ViewIds.cv_category_banner_row))
                    Utils.show(false, containerView.findViewById<RecyclerView>(ViewIds.category_list))
                    Utils.show(false, containerView.findViewById<CardView>(ViewIds.cv_category_pic))
                    Utils.show(false, containerView.findViewById<View>(ViewIds.single_consultant))
                    Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.category_more))
                }
            }
        }


    }
