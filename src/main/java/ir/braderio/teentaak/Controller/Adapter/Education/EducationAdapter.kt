/*
 * Binds one section of an education home screen from an EventItem, choosing its layout from
 * itemType and then from display or listBasedOn. The outer holder owns several lazily built
 * MoreAdapters, and each one registers a nested holder: banner, favorite course, course, category
 * or backpack. Every one of these adapters targets the same categoryList RecyclerView, so each
 * bind assigns that view's adapter and layout manager again, clears the adapter and then loads the
 * parsed rows. Course lists arrive as JSON in dynamicData and are decoded with the shared Gson
 * instance. Taps push fragments through the hosting context, which must implement
 * BaseFragment.FragmentNavigation or the cast throws.
 */
package ir.braderio.teentaak.Controller.Adapter.Education

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.palette.graphics.Palette
import androidx.recyclerview.widget.RecyclerView
import app.main.AppConfig
import app.main.DrawableIds
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.settings.MainViewHolder
import app.home.HomeFragment
import com.bumptech.glide.Glide
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Core.DataLoader
import ir.braderio.teentaak.Controller.Extention.loadBannerImage
import ir.braderio.teentaak.Controller.Extention.loadImage
import ir.braderio.teentaak.Controller.Extention.loadImageWithCallback
import ir.braderio.teentaak.Model.HomeBanner as Banner
import ir.braderio.teentaak.Model.Course
import ir.braderio.teentaak.Model.CourseCatalog
import ir.braderio.teentaak.Model.CourseHistory
import ir.braderio.teentaak.Model.EventItem
import ir.braderio.teentaak.View.Fragment.Content.CategoryFragment
import ir.braderio.teentaak.View.Fragment.Content.education.BackpackFragment
import ir.braderio.teentaak.View.Fragment.Content.education.CategoryCourseFragment
import ir.braderio.teentaak.View.Fragment.Content.education.CoursePageFragment
import ir.braderio.teentaak.View.Fragment.Content.education.EducationCourseFragment
import ir.braderio.teentaak.View.Fragment.Content.education.EducationFavoritesFragment
import ir.braderio.teentaak.View.Fragment.Content.education.EducationTagsFragment
import ir.norsabex.lib.Core.ExpensiveObject
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.BannerView
import ir.norsabex.lib.View.MTextView
import ir.norsabex.lib.View.MTextViewBold
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.MoreViewHolder
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid

/**
 * One recycled holder per section row; because the same views are reused for different sections,
 * every branch of bindData sets the visibility of the title, banner card, list, single image and
 * more button again rather than relying on their earlier state.
 */
class EducationAdapter(containerView: View) : MoreViewHolder<EventItem>(containerView) {

    /**
     * Renders one banner in the horizontal list of the more_than_one_banner layout and routes a
     * tap by the banner's connect value, the same three-way routing used by the slider and
     * single-banner paths in bindData.
     */
    class ProductsBannerHolder(containerView: View) : MoreViewHolder<Banner>(containerView) {
        override fun bindData(data: Banner, payloads: List<Any>) {
            // banner must be non-null here; the progress view passed in is handed to
            // loadBannerImage with the image target.
            itemView.findViewById<AppCompatImageView>(ViewIds.imvServiceBanner)
                .loadBannerImage(itemView.context, data.banner!!, itemView.findViewById(ViewIds.pvLoadingServiceBanner))
            itemView.findViewById<LinearLayout>(ViewIds.serviceBannerLayout).setOnClickListener {
                // Only "link", "page" and "course" do anything; any other connect value leaves the
                // click listener as a no-op.
                if (data.connect == "link") {
                    val item = EventItem()
                    item.link = data.link.toString()
                    (itemView.context as BaseFragment.FragmentNavigation).pushFragment(CategoryFragment.newInstance(item))
                } else if (data.connect == "page") {
                    // A threadCount of zero selects the one-argument HomeFragment factory; any
                    // other value passes an empty string and the count as extra arguments. page
                    // must be non-null and convertible with toInt, so a page of "12" opens page
                    // 12.
                    if (AppConfig.threadCount == 0) {
                        (itemView.context as BaseFragment.FragmentNavigation).pushFragment(HomeFragment.newInstance(data.page!!.toInt()))
                    } else {
                        (itemView.context as BaseFragment.FragmentNavigation).pushFragment(HomeFragment.newInstance(data.page!!.toInt(),"",AppConfig.threadCount))
                    }
                } else if (data.connect == "course") {
                    val newFragment = CoursePageFragment.newInstance(data.courseId.toString())
                    // Course pages get the cart and back icons held by MainViewHolder.instance,
                    // and both must be non-null by the time of the tap or the !! throws.
                    newFragment.setToolbar("", MainViewHolder.instance.iconCart!!, MainViewHolder.instance.iconBack!!)
                    (itemView.context as BaseFragment.FragmentNavigation).pushFragment(newFragment)
                }
            }
        }
    }

    /**
     * Built on first use only, so a section that never shows this layout never attaches it; the
     * apply block registers the banner layout against ProductsBannerHolder and attaches it to
     * categoryList.
     */
    private val productsBannerAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem(LayoutIds.productsBanner, ProductsBannerHolder::class.java))
            attachTo(containerView.findViewById(ViewIds.categoryList))
        }
    }

    /**
     * Shows one course from the user's favorites list: thumbnail, title and description, plus a
     * background gradient whose colour is taken from the same thumbnail.
     */
    class FavoriteHolder(containerView: View) : MoreViewHolder<Course>(containerView) {
        /**
         * The Glide target of the last gradient request, kept so the next bind of this recycled
         * holder can cancel it.
         */
        private var gradientTarget: com.bumptech.glide.request.target.SimpleTarget<Bitmap>? = null

        override fun bindData(data: Course, payloads: List<Any>) {
            itemView.findViewById<AppCompatImageView>(ViewIds.imvCourse).loadImage(itemView.context, data.thumbnail.toString(), itemView.findViewById(ViewIds.pvLoadingPicCourse))
            itemView.findViewById<MTextViewBold>(ViewIds.tvCourseTitle).setText(data.title)
            itemView.findViewById<MTextView>(ViewIds.tvCourseDescription).setText(data.description)
            // Clearing the earlier request before starting a new one stops a slow thumbnail from
            // an earlier bind from painting its gradient onto the course now shown.
            gradientTarget?.let { Glide.with(itemView.context).clear(it) }
            gradientTarget = Glide.with(itemView.context)
                .asBitmap()
                .load(data.thumbnail.toString())
                .into(object : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    // Runs once the bitmap has loaded; nothing in this holder changes the gradient
                    // when the load fails, so the layout keeps its earlier background.
                    override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {

                        // Builds a three-stop gradient from top to bottom: a colour taken from the
                        // thumbnail, then white, then white. The image colour fades to white by
                        // the middle and the lower half stays white. When palette.dominantSwatch is null,
                        // a fixed colour replaces the first stop.
                        Palette.Builder(resource).generate().let { palette ->
                            val colors = palette.dominantSwatch?.let {
                                intArrayOf(it.rgb, Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"))
                            } ?: intArrayOf(Color.parseColor("#687083"), Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"))

                            val gradientDrawable = GradientDrawable(
                                GradientDrawable.Orientation.TOP_BOTTOM,
                                colors
                            )
                            itemView.findViewById<LinearLayout>(ViewIds.courseGradientLayout).setBackgroundDrawable(gradientDrawable)
                        }
                    }
                })

            // Opens the course page for this course's id with an empty title and the shared cart
            // and back icons.
            itemView.findViewById<LinearLayout>(ViewIds.courseCardLayout).setOnClickListener {
                val newFragment = CoursePageFragment.newInstance(data.id.toString())
                newFragment.setToolbar("", MainViewHolder.instance.iconCart!!, MainViewHolder.instance.iconBack!!)
                (itemView.context as BaseFragment.FragmentNavigation).pushFragment(newFragment)
            }
        }
    }
    /**
     * Lazily built adapter for the favorites list, registering the course layout with
     * FavoriteHolder.
     */
    private val favoriteAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem(LayoutIds.course, FavoriteHolder::class.java))
            attachTo(containerView.findViewById(ViewIds.categoryList))
        }
    }

    /**
     * Binds a course row for the tags and list layouts; its steps match FavoriteHolder, but it is
     * a separate class registered with courseAdapter.
     */
    class CourseHolder(containerView: View) : MoreViewHolder<Course>(containerView) {
        /**
         * Holds the pending gradient request so the next bind can clear it first, as in
         * FavoriteHolder.
         */
        private var gradientTarget: com.bumptech.glide.request.target.SimpleTarget<Bitmap>? = null

        override fun bindData(data: Course, payloads: List<Any>) {
            itemView.findViewById<AppCompatImageView>(ViewIds.imvCourse).loadImage(itemView.context, data.thumbnail.toString(), itemView.findViewById(ViewIds.pvLoadingPicCourse))
            itemView.findViewById<MTextViewBold>(ViewIds.tvCourseTitle).setText(data.title)
            itemView.findViewById<MTextView>(ViewIds.tvCourseDescription).setText(data.description)
            gradientTarget?.let { Glide.with(itemView.context).clear(it) }
            gradientTarget = Glide.with(itemView.context)
                .asBitmap()
                .load(data.thumbnail.toString())
                .into(object : com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: com.bumptech.glide.request.transition.Transition<in Bitmap>?) {

                        // Palette.from gives the same builder as Palette.Builder above, so the
                        // three stops are the dominant swatch colour or the fixed fallback colour,
                        // followed by white and white.
                        Palette.from(resource).generate().let { palette ->
                            val colors = palette.dominantSwatch?.let {
                                intArrayOf(it.rgb, Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"))
                            } ?: intArrayOf(Color.parseColor("#687083"), Color.parseColor("#FFFFFF"), Color.parseColor("#FFFFFF"))

                            val gradientDrawable = GradientDrawable(
                                GradientDrawable.Orientation.TOP_BOTTOM,
                                colors
                            )
                            itemView.findViewById<LinearLayout>(ViewIds.courseGradientLayout).setBackgroundDrawable(gradientDrawable)
                        }
                    }
                })

            // Opens the course page by course id, in the same way as a favorites row.
            itemView.findViewById<LinearLayout>(ViewIds.courseCardLayout).setOnClickListener {
                val newFragment = CoursePageFragment.newInstance(data.id.toString())
                newFragment.setToolbar("", MainViewHolder.instance.iconCart!!, MainViewHolder.instance.iconBack!!)
                (itemView.context as BaseFragment.FragmentNavigation).pushFragment(newFragment)
            }
        }
    }
    /**
     * Shared by the tags and list layouts; whichever bind runs last clears its rows and loads its
     * own courses.
     */
    private val courseAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem(LayoutIds.course, CourseHolder::class.java))
            attachTo(containerView.findViewById(ViewIds.categoryList))
        }
    }

    /**
     * Shows one category as a card with an image, a title and an optional card colour; tapping it
     * opens that category's course list.
     */
    class CategoryHolder(containerView: View) : MoreViewHolder<Course>(containerView) {
        override fun bindData(data: Course, payloads: List<Any>) {
            // A null or empty thumbnail shows the placeholder drawable and skips the network load.
            if (data.thumbnail.isNullOrEmpty()){
                itemView.findViewById<AppCompatImageView>(ViewIds.imvCourseCategory).setImageResource(DrawableIds.placeholder)
            }else{
                itemView.findViewById<AppCompatImageView>(ViewIds.imvCourseCategory).loadImage(itemView.context, data.thumbnail.toString(), itemView.findViewById(ViewIds.pvLoadingCourseCategory))
            }
            itemView.findViewById<MTextViewBold>(ViewIds.tvCourseCategory).setText(data.title)

            itemView.findViewById<LinearLayout>(ViewIds.categoryCardLayout).setOnClickListener {
                // Category pages get only an empty toolbar title, unlike course pages, which also
                // receive the cart and back icons.
                val newFragment = CategoryCourseFragment.newInstance(data.id.toString())
                newFragment.setToolbar("")
                (itemView.context as BaseFragment.FragmentNavigation).pushFragment(newFragment)
            }

            // color must be non-null. Only a seven-character value reaches parseColor, such as a
            // hash sign followed by six hex digits; any other length leaves the card with whatever
            // background it already has.
            if (data.color!!.length == 7){
                itemView.findViewById<CardView>(ViewIds.categoryCardView).setCardBackgroundColor(Color.parseColor(data.color))
            }
        }
    }
    private val categoryAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem(LayoutIds.category, CategoryHolder::class.java))
            attachTo(containerView.findViewById(ViewIds.categoryList))
        }
    }

    /**
     * Shows a course the user has started, with a progress label, a progress bar and counts of
     * documents, sounds and videos; course and userHistory must both be non-null.
     */
    class BackpackHolder(containerView: View) : MoreViewHolder<CourseHistory>(containerView) {
        override fun bindData(data: CourseHistory, payloads: List<Any>) {
            itemView.findViewById<MTextViewBold>(ViewIds.tvCourseBackpackTitle).setText(data.course!!.title)
            // The label is the progress string, a space, the value and then " % ", so a
            // progressValue of 40 gives that string followed by " 40 % ".
            itemView.findViewById<MTextView>(ViewIds.tvProgress).setText(itemView.context.getString(StringIds.progress) + " " + data.userHistory!!.progressValue.toString() + " % ")
            // progressValue must be non-null here because setProgress needs a plain Int.
            itemView.findViewById<ProgressBar>(ViewIds.pbBackpack).setProgress(data.userHistory!!.progressValue!!)
            // Each count line puts the number first and then the localized word, for example a
            // totalPdf of 3 followed by the document string.
            itemView.findViewById<MTextView>(ViewIds.tvBackpackDocument).setText(data.course!!.totalPdf.toString() + " " + itemView.context.getString(StringIds.document))
            itemView.findViewById<MTextView>(ViewIds.tvBackpackSound).setText(data.course!!.totalSound.toString() + " " + itemView.context.getString(StringIds.sound))
            itemView.findViewById<MTextView>(ViewIds.tvBackpackVideo).setText(data.course!!.totalVideo.toString() + " " + itemView.context.getString(StringIds.video))

            // A tap opens the page of the course held in this history entry, with the shared cart
            // and back icons.
            itemView.findViewById<LinearLayout>(ViewIds.backpackCardLayout).setOnClickListener {
                val newFragment = CoursePageFragment.newInstance(data.course!!.id.toString())
                newFragment.setToolbar("", MainViewHolder.instance.iconCart!!, MainViewHolder.instance.iconBack!!)
                (itemView.context as BaseFragment.FragmentNavigation).pushFragment(newFragment)
            }
        }
    }
    /**
     * Lazily built adapter for the backpack list, registering the backpack layout with
     * BackpackHolder.
     */
    private val backpackAdapter by lazy {
        MoreAdapter().apply {
            register(RegisterItem(LayoutIds.backpack, BackpackHolder::class.java))
            attachTo(containerView.findViewById(ViewIds.categoryList))
        }
    }

    /**
     * The first branch on itemType picks banners or courses, and any other type hides every view.
     * Within banners, display picks slider, single image or horizontal list; within courses,
     * listBasedOn picks the data shape and the adapter.
     */
    override fun bindData(data: EventItem, payloads: List<Any>) {
        // The item goes to the DataLoader instance before any view work, on every bind.
        DataLoader.getInstance().setEventItem(data)
        containerView.findViewById<MTextViewBold>(ViewIds.categoryTitle).setText(data.title)
        containerView.findViewById<MTextView>(ViewIds.categorySubTitle).setText(data.subTitle)

        // A subtitle that is blank after trimming is hidden; anything else is shown, so recycled
        // rows do not keep an earlier state.
        if (data.subTitle.trim().isEmpty()) {
            Utils.show(false, containerView.findViewById<MTextView>(ViewIds.categorySubTitle))
        } else {
            Utils.show(true, containerView.findViewById<MTextView>(ViewIds.categorySubTitle))
        }
        if (data.itemType == "banners") {
            // The slider layout shows the title row and the banner card, and hides the list, the
            // single image and the more button.
            if (data.display == "slider_banner") {
                Utils.show(true, containerView.findViewById<LinearLayout>(ViewIds.layoutTitle))
                Utils.show(true, containerView.findViewById<CardView>(ViewIds.cvCategoryBannerRow))
                Utils.show(false, containerView.findViewById<RecyclerView>(ViewIds.categoryList))
                Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.imvCategory))
                Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.categoryMore))


                // The title row was just shown above, so a blank title hides it again.
                if (data.title.trim().isEmpty()) {
                    Utils.show(false, containerView.findViewById<LinearLayout>(ViewIds.layoutTitle))
                }
                // img2 gets one URL per banner, in the same order, so a slider position maps
                // straight back to img[position]. Every banner URL must be non-null.
                var img = data.banners
                var img2 = ArrayList<String>()
                for (i in img){
                    img2.add(i.banner!!)
                }

                // With no banner URLs the slider card is hidden; the click listener is still set
                // below but has nothing to tap.
                if (img2.size > 0){
                    containerView.findViewById<BannerView>(ViewIds.bannerView).setImagesUrl(img2)
                } else {
                    Utils.show(false, containerView.findViewById<CardView>(ViewIds.cvCategoryBannerRow))
                }
                // Routes a slider tap by the tapped banner's connect value. Unlike
                // ProductsBannerHolder, the link and page targets here also get the section title
                // as their toolbar title.
                containerView.findViewById<BannerView>(ViewIds.bannerView).setOnItemClickListener(BannerView.OnItemClickListener { position ->
                    if (img[position].connect == "link") {
                        val item = EventItem()
                        item.link = img[position].link.toString()
                        val newFragment = CategoryFragment.newInstance(item)
                        newFragment.setToolbar(data.title)
                        (itemView.context as BaseFragment.FragmentNavigation).pushFragment(newFragment)
                    } else if (img[position].connect == "page") {
                        // The same threadCount rule as in ProductsBannerHolder: zero uses the
                        // one-argument factory, and any other value passes an empty string and the
                        // count.
                        if (AppConfig.threadCount == 0) {
                            val newFragment = HomeFragment.newInstance(img[position].page!!.toInt())
                            newFragment.setToolbar(data.title)
                            (itemView.context as BaseFragment.FragmentNavigation).pushFragment(newFragment)
                        } else {
                            val newFragment = HomeFragment.newInstance(img[position].page!!.toInt(),"",AppConfig.threadCount)
                            newFragment.setToolbar(data.title)
                            (itemView.context as BaseFragment.FragmentNavigation).pushFragment(newFragment)
                        }
                    } else if (img[position].connect == "course") {
                        val newFragment = CoursePageFragment.newInstance(img[position].courseId.toString())
                        newFragment.setToolbar("", MainViewHolder.instance.iconCart!!, MainViewHolder.instance.iconBack!!)
                        (itemView.context as BaseFragment.FragmentNavigation).pushFragment(newFragment)
                    }

                })
            } else if (data.display == "one_banner") {
                // The single-banner layout shows only the image; the title row is hidden whether
                // or not a title exists.
                Utils.show(false, containerView.findViewById<CardView>(ViewIds.cvCategoryBannerRow))
                Utils.show(false, containerView.findViewById<RecyclerView>(ViewIds.categoryList))
                Utils.show(false, containerView.findViewById<LinearLayout>(ViewIds.layoutTitle))

                Utils.show(true, containerView.findViewById<AppCompatImageView>(ViewIds.imvCategory))
                Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.categoryMore))

                if (data.title.trim().isEmpty()) {
                    Utils.show(false, containerView.findViewById<LinearLayout>(ViewIds.layoutTitle))
                }

                // Only the first banner is used. With no banners, the image and click listener left
                // by an earlier bind are cleared.
                if (data.banners.size > 0) {
                    // Loads the first banner's URL into the image and routes a tap by that
                    // banner's connect value, without a toolbar title.
                    containerView.findViewById<AppCompatImageView>(ViewIds.imvCategory).loadImageWithCallback(itemView.context, data.banners[0].banner.toString())
                    containerView.findViewById<AppCompatImageView>(ViewIds.imvCategory).setOnClickListener {
                        if (data.banners[0].connect.toString() == "link") {
                            val item = EventItem()
                            item.link = data.banners[0].link.toString()
                            (itemView.context as BaseFragment.FragmentNavigation).pushFragment(CategoryFragment.newInstance(item))
                        } else if (data.banners[0].connect.toString() == "page") {

                            // page must be non-null and convertible with toInt; threadCount then
                            // chooses between the one-argument and three-argument HomeFragment
                            // factories.
                            if (AppConfig.threadCount == 0) {
                                (itemView.context as BaseFragment.FragmentNavigation).pushFragment(HomeFragment.newInstance(data.banners[0].page!!.toInt()))
                            } else {
                                (itemView.context as BaseFragment.FragmentNavigation).pushFragment(HomeFragment.newInstance(data.banners[0].page!!.toInt(),"",AppConfig.threadCount))
                            }

                        } else if (data.banners[0].connect.toString() == "course") {
                            val newFragment = CoursePageFragment.newInstance(data.banners[0].courseId.toString())
                            newFragment.setToolbar("", MainViewHolder.instance.iconCart!!, MainViewHolder.instance.iconBack!!)
                            (itemView.context as BaseFragment.FragmentNavigation).pushFragment(newFragment)
                        }
                    }
                } else {
                    containerView.findViewById<AppCompatImageView>(ViewIds.imvCategory).setImageDrawable(null)
                    containerView.findViewById<AppCompatImageView>(ViewIds.imvCategory).setOnClickListener(null)
                }
            } else if (data.display == "more_than_one_banner") {
                // The horizontal banner list shows the list and the title row; a blank title then
                // hides the title row.
                Utils.show(false, containerView.findViewById<CardView>(ViewIds.cvCategoryBannerRow))
                Utils.show(true, containerView.findViewById<RecyclerView>(ViewIds.categoryList))
                Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.imvCategory))
                Utils.show(true, containerView.findViewById<LinearLayout>(ViewIds.layoutTitle))

                Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.categoryMore))


                if (data.title.trim().isEmpty()) {
                    Utils.show(false, containerView.findViewById<LinearLayout>(ViewIds.layoutTitle))
                }
                // The adapter is cleared before it is attached and loaded, because the same lazy
                // instance carries the rows of any earlier section bound to this holder.
                productsBannerAdapter.removeAllData()
                containerView.findViewById<RecyclerView>(ViewIds.categoryList).adapter = productsBannerAdapter
                // A new RtlGrid layout manager is built on every bind, since another branch may
                // have replaced it.
                containerView.findViewById<RecyclerView>(ViewIds.categoryList).layoutManager = RtlGrid(itemView.context, 1, RecyclerView.HORIZONTAL, false)
                // The banners list is loaded as is, so an empty list leaves the row list visible
                // but with no entries.
                productsBannerAdapter.loadData(data.banners)
            }
        } else if (data.itemType == "courses") {
            // Favorites expect dynamicData to be a JSON array of Course; "[]" gives an empty list.
            if (data.listBasedOn == "favorites") {
                val list = ExpensiveObject.mGson.fromJson<Array<Course>>(data.dynamicData, Array<Course>::class.java).toList()
                // An empty favorites list hides all five views, so only the title and subtitle
                // text setters have effect.
                if (list.isEmpty()) {
                    Utils.show(false, containerView.findViewById<LinearLayout>(ViewIds.layoutTitle))
                    Utils.show(false, containerView.findViewById<CardView>(ViewIds.cvCategoryBannerRow))
                    Utils.show(false, containerView.findViewById<RecyclerView>(ViewIds.categoryList))
                    Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.imvCategory))
                    Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.categoryMore))
                } else {

                    Utils.show(true, containerView.findViewById<LinearLayout>(ViewIds.layoutTitle))
                    Utils.show(false, containerView.findViewById<CardView>(ViewIds.cvCategoryBannerRow))
                    Utils.show(true, containerView.findViewById<RecyclerView>(ViewIds.categoryList))
                    Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.imvCategory))
                    Utils.show(true, containerView.findViewById<AppCompatImageView>(ViewIds.categoryMore))


                    // Clears, attaches and lays out before loading, in the same order as the
                    // banner list.
                    favoriteAdapter.removeAllData()
                    containerView.findViewById<RecyclerView>(ViewIds.categoryList).adapter = favoriteAdapter
                    containerView.findViewById<RecyclerView>(ViewIds.categoryList).layoutManager = RtlGrid(itemView.context, 1, RecyclerView.HORIZONTAL, false)
                    favoriteAdapter.loadData(list)

                    // The more button opens the full favorites screen for this section's
                    // topicType, titled with the section title.
                    containerView.findViewById<AppCompatImageView>(ViewIds.categoryMore).setOnClickListener {
                        val newFragment = EducationFavoritesFragment.newInstance(data.topicType)
                        newFragment.setToolbar(data.title)
                        (itemView.context as BaseFragment.FragmentNavigation).pushFragment(newFragment)
                    }
                }
            } else if (data.listBasedOn == "tags") {
                // The tags layout expects dynamicData to be a JSON array of CourseCatalog, and the
                // more button is always shown even when the list is hidden.
                Utils.show(true, containerView.findViewById<LinearLayout>(ViewIds.layoutTitle))
                Utils.show(false, containerView.findViewById<CardView>(ViewIds.cvCategoryBannerRow))
                Utils.show(true, containerView.findViewById<RecyclerView>(ViewIds.categoryList))
                Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.imvCategory))
                Utils.show(true, containerView.findViewById<AppCompatImageView>(ViewIds.categoryMore))

                // Only the first catalog's courses are shown, and that catalog's courses must not
                // be null. An empty array hides the list.
                val list = ExpensiveObject.mGson.fromJson<Array<CourseCatalog>>(data.dynamicData, Array<CourseCatalog>::class.java).toList()
                if (list.isNotEmpty()) {
                    courseAdapter.removeAllData()
                    containerView.findViewById<RecyclerView>(ViewIds.categoryList).adapter = courseAdapter
                    containerView.findViewById<RecyclerView>(ViewIds.categoryList).layoutManager = RtlGrid(itemView.context, 1, RecyclerView.HORIZONTAL, false)
                    courseAdapter.loadData(list[0].courses!!)
                } else {
                    Utils.show(false, containerView.findViewById<RecyclerView>(ViewIds.categoryList))
                }
                containerView.findViewById<AppCompatImageView>(ViewIds.categoryMore).setOnClickListener {
                    // sources must be an ArrayList of strings when the button is tapped; any other
                    // type makes the safe cast give null, and the !! then throws.
                    val newFragment = EducationTagsFragment.newInstance((data.sources as? java.util.ArrayList<String>)!!)
                    newFragment.setToolbar(data.title)
                    (itemView.context as BaseFragment.FragmentNavigation).pushFragment(newFragment)
                }
            } else if (data.listBasedOn == "list") {
                // The list layout expects dynamicData to be a JSON array of Course and loads it
                // whole, with no empty check, so "[]" leaves a visible but empty list.
                Utils.show(true, containerView.findViewById<LinearLayout>(ViewIds.layoutTitle))
                Utils.show(false, containerView.findViewById<CardView>(ViewIds.cvCategoryBannerRow))
                Utils.show(true, containerView.findViewById<RecyclerView>(ViewIds.categoryList))
                Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.imvCategory))
                Utils.show(true, containerView.findViewById<AppCompatImageView>(ViewIds.categoryMore))

                val list = ExpensiveObject.mGson.fromJson<Array<Course>>(data.dynamicData, Array<Course>::class.java).toList()
                courseAdapter.removeAllData()
                containerView.findViewById<RecyclerView>(ViewIds.categoryList).adapter = courseAdapter
                containerView.findViewById<RecyclerView>(ViewIds.categoryList).layoutManager = RtlGrid(itemView.context, 1, RecyclerView.HORIZONTAL, false)
                courseAdapter.loadData(list)
                containerView.findViewById<AppCompatImageView>(ViewIds.categoryMore).setOnClickListener {
                    // The more button passes this section's order value to the full course list.
                    val newFragment = EducationCourseFragment.newInstance(data.order)
                    newFragment.setToolbar(data.title)
                    (itemView.context as BaseFragment.FragmentNavigation).pushFragment(newFragment)
                }
            } else if (data.listBasedOn == "category") {
                // The category layout expects a JSON array of CourseCatalog, uses only the first
                // catalog's categories, which must be non-null, and keeps the more button hidden.
                Utils.show(true, containerView.findViewById<LinearLayout>(ViewIds.layoutTitle))
                Utils.show(false, containerView.findViewById<CardView>(ViewIds.cvCategoryBannerRow))
                Utils.show(true, containerView.findViewById<RecyclerView>(ViewIds.categoryList))
                Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.imvCategory))
                Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.categoryMore))
                val list = ExpensiveObject.mGson.fromJson<Array<CourseCatalog>>(data.dynamicData, Array<CourseCatalog>::class.java).toList()
                if (list.isNotEmpty()) {
                    categoryAdapter.removeAllData()
                    containerView.findViewById<RecyclerView>(ViewIds.categoryList).adapter = categoryAdapter
                    containerView.findViewById<RecyclerView>(ViewIds.categoryList).layoutManager = RtlGrid(itemView.context, 1, RecyclerView.HORIZONTAL, false)
                    categoryAdapter.loadData(list[0].categories!!)
                } else {
                    Utils.show(false, containerView.findViewById<RecyclerView>(ViewIds.categoryList))
                }
            } else if (data.listBasedOn == "backpack") {
                // The backpack layout expects a JSON array of CourseHistory; an empty array hides
                // all five views, just as favorites do.
                val list = ExpensiveObject.mGson.fromJson<Array<CourseHistory>>(data.dynamicData, Array<CourseHistory>::class.java).toList()
                if (list.isEmpty()) {
                    Utils.show(false, containerView.findViewById<LinearLayout>(ViewIds.layoutTitle))
                    Utils.show(false, containerView.findViewById<CardView>(ViewIds.cvCategoryBannerRow))
                    Utils.show(false, containerView.findViewById<RecyclerView>(ViewIds.categoryList))
                    Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.imvCategory))
                    Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.categoryMore))
                } else {

                    Utils.show(true, containerView.findViewById<LinearLayout>(ViewIds.layoutTitle))
                    Utils.show(false, containerView.findViewById<CardView>(ViewIds.cvCategoryBannerRow))
                    Utils.show(true, containerView.findViewById<RecyclerView>(ViewIds.categoryList))
                    Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.imvCategory))
                    Utils.show(true, containerView.findViewById<AppCompatImageView>(ViewIds.categoryMore))

                    // The backpack list is cleared, attached, laid out and then loaded, in the
                    // same order as the other lists.
                    backpackAdapter.removeAllData()
                    containerView.findViewById<RecyclerView>(ViewIds.categoryList).adapter = backpackAdapter
                    containerView.findViewById<RecyclerView>(ViewIds.categoryList).layoutManager = RtlGrid(itemView.context, 1, RecyclerView.HORIZONTAL, false)
                    backpackAdapter.loadData(list)

                    containerView.findViewById<AppCompatImageView>(ViewIds.categoryMore).setOnClickListener {
                        // sources is read as a filter name; a non-String value becomes null
                        // through the safe cast, which maps to "0".
                        val status = (data.sources as? String).toStatusCode()
                        val newFragment = BackpackFragment.newInstance(status)
                        newFragment.setToolbar("")
                        (itemView.context as BaseFragment.FragmentNavigation).pushFragment(newFragment)
                    }
                }
            }
        } else {
            // Any itemType other than banners or courses hides every view, while the title and
            // subtitle text set above stay in their hidden views.
            Utils.show(false, containerView.findViewById<LinearLayout>(ViewIds.layoutTitle))
            Utils.show(false, containerView.findViewById<CardView>(ViewIds.cvCategoryBannerRow))
            Utils.show(false, containerView.findViewById<RecyclerView>(ViewIds.categoryList))
            Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.imvCategory))
            Utils.show(false, containerView.findViewById<AppCompatImageView>(ViewIds.categoryMore))
        }
    }

    // Maps the backpack filter name to the status code the backpack list expects.
    private fun String?.toStatusCode(): String {
        // For example, "finished" becomes "1" and "progressing" becomes "2", while null and any
        // unknown name become "0", the same code as "all".
        return when (this) {
            "all" -> "0"
            "finished" -> "1"
            "progressing" -> "2"
            else -> "0"
        }
    }
}
