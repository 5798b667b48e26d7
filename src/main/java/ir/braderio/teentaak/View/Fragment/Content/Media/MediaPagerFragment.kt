/*
 * Shows a media section as a swipeable pager of category pages with a matching horizontal strip of
 * category tabs. onInitView reads the serialized event argument and asks the repository for the
 * program's topics. On success the topics' children are flattened into mediaItems and grouped per
 * kept topic, then setupPager builds one MediaFragment per group. The pager and the strip both run
 * in reverse, so a pager position and a category index mirror each other around defaultPosition.
 * Page selections click the matching tab, GridItem events from EventBus move the pager, and every
 * page movement releases playing videos.
 */
package ir.braderio.teentaak.View.Fragment.Content.Media

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.jzvd.Jzvd

import ir.braderio.teentaak.Controller.Adapter.MediaCategory.FragmentListPagerAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Model.CategoryGroup
import ir.braderio.teentaak.Model.Category2
import ir.braderio.teentaak.Model.EventItem as EventHandler
import ir.braderio.teentaak.Model.GridItem
import ir.braderio.teentaak.Model.TopicCategory
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem

import app.main.core.R
import app.main.AppConfig
import app.main.data.repository.MediaRepository
import app.data.common.CustomResult
import app.navigation.support.ErrorFragment
import app.settings.MainViewHolder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

class MediaPagerFragment : BaseFragment() {

    /**
     * Last pager position seen; each new selection is compared against it so only a real change
     * leads to a tab click.
     */
    private var currentPosition: Int = 0
    /**
     * Index of the last kept category, set in handleLoadedItems; it is both the pager position of
     * the first category and the pivot for mirroring, e.g. 3 with four categories.
     */
    private var defaultPosition: Int = 0
    /**
     * Last pager position asked for by a tab or a swipe, or -1 if none; setupPager prefers it over
     * defaultPosition, so a reload keeps the current page.
     */
    private var pendingPosition: Int = -1
    private var categoryAdapter: FragmentListPagerAdapter? = null

    /**
     * Every child of every loaded topic, tagged with its parent topic id; it is filled before
     * categories so filterItemsByType can read it.
     */
    private val mediaItems = ArrayList<Category2>()
    private val categories = ArrayList<CategoryGroup>()
    private val moreAdapter = MoreAdapter()
    /**
     * Assigned only in readArguments; if the arguments are missing, reading it in loadMedia
     * throws.
     */
    private lateinit var eventHandler: EventHandler
    private val repository: MediaRepository by inject()

    companion object {
        fun create(data: EventHandler, type: String): MediaPagerFragment {
            val args = Bundle()
            // These keys are what readArguments reads back.
            args.putSerializable("key_data", data)
            args.putString("key_id", type)

            val fragment = MediaPagerFragment()
            fragment.arguments = args
            return fragment
        }
    }

    private fun setupPager() {
        val pages = ArrayList<BaseFragment>()
        for (i in categories.indices) {
            pages.add(MediaFragment.newInstance(eventHandler, categories[i]))
        }

        // The third argument reverses the layout, so the strip runs in the same mirrored order as
        // the pager.
        val layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, true)
        requireView().findViewById<RecyclerView>(R.id.rc_media_Category).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.rc_media_Category).adapter = createCategoryAdapter()

        // Reversing puts the first category at the last pager position, which equals
        // defaultPosition; the adapter still receives categories in their original order for the
        // titles.
        pages.reverse()
        categoryAdapter = FragmentListPagerAdapter(childFragmentManager, pages, categories)
        // A limit equal to the page count keeps every MediaFragment alive while swiping.
        requireView().findViewById<ViewPager>(R.id.vp_media_Item).offscreenPageLimit = categoryAdapter!!.count
        requireView().findViewById<ViewPager>(R.id.vp_media_Item).adapter = categoryAdapter

        if (pendingPosition == -1) requireView().findViewById<ViewPager>(R.id.vp_media_Item).currentItem = defaultPosition
        else requireView().findViewById<ViewPager>(R.id.vp_media_Item).currentItem = pendingPosition

        currentPosition = if (pendingPosition == -1) defaultPosition else pendingPosition

        // The listener is attached after currentItem is set, so the initial selection doesn't
        // reach onPositionChanged.
        requireView().findViewById<ViewPager>(R.id.vp_media_Item).addOnPageChangeListener(createPageChangeListener())
    }

    private fun loadMedia() {
        // Both lists are emptied before each load, so a retry from the error dialog doesn't
        // duplicate entries.
        mediaItems.clear()
        categories.clear()
        repository.loadProgramMedia(lifecycleScope, eventHandler.program, eventHandler.source, AppConfig.pageIndex)
            .observe(this, Observer {
                // Statuses other than SUCCESS and ERROR are ignored, leaving the loading view
                // shown.
                when (it.status) {
                    CustomResult.Status.SUCCESS -> {
                        // A null payload hides the loader but leaves the pager unbuilt.
                        Utils.show(false, requireView().findViewById(R.id.pv_media_base_loading))
                        it.data?.let { response ->
                            handleLoadedItems(response)
                        }
                    }
                    CustomResult.Status.ERROR -> {
                        Utils.show(false, requireView().findViewById(R.id.pv_media_base_loading))
                        // Error code 1001 offers a retry dialog instead of a plain message
                        val message = it.errorMessage?.takeIf { error -> error.code == 1001 }?.message
                        if (message != null) {
                            ErrorFragment.show(MainViewHolder.containerId, requireActivity(), message) { loadMedia() }
                        } else {
                            // Errors without a message show nothing at all.
                            it.errorMessage?.message?.let { msg -> Utils.showMessage(requireActivity(), msg, "", getString(R.string.ok)) }
                        }
                    }
                    else -> {}
                }
            })
    }

    /**
     * Returns the children whose parent id equals type, in load order, each as a new Category2
     * built from the stored one; an id with no children gives an empty list.
     */
    private fun filterItemsByType(type: String): ArrayList<Category2> {
        val filteredItems = ArrayList<Category2>()
        for (item in mediaItems) {
            if (item.parent == type) {
                filteredItems.add(Category2(item))
            }
        }
        return filteredItems
    }

    private fun readArguments() {
        if (arguments != null) {
            eventHandler = arguments!!.getSerializable("key_data") as EventHandler
            arguments!!.getString("key_id", "")
        }
    }

    /**
     * The strip is loaded from the same categories list as the pager pages, so tab index i matches
     * categories[i].
     */
    private fun createCategoryAdapter(): MoreAdapter {
        moreAdapter.register(RegisterItem(R.layout.item_media_category_horizontal, MediaCategoryAdapter::class.java))
        moreAdapter.attachTo(requireView().findViewById<RecyclerView>(R.id.rc_media_Category))
        moreAdapter.loadData(categories)
        return moreAdapter
    }

    private fun handleLoadedItems(items: List<TopicCategory>) {
        for (i in items.indices) {
            // Topics without children add nothing to mediaItems.
            if (items[i].children.isNotEmpty()) {
                for (p in items[i].children!!.indices) {
                    mediaItems.add(
                        Category2(
                            items[i].children!![p].id,
                            items[i].id, items[i].children!![p].title
                        )
                    )
                }
            }
        }
        for (item in items) {
            // Topics with id "3" get no page. defaultPosition is updated on each kept topic, so it
            // ends as categories.size - 1, or stays 0 if no topic is kept.
            if (item.id != "3") {
                categories.add(CategoryGroup(item, filterItemsByType(item.id)))
                this.defaultPosition = categories.size - 1
            }
        }
        // The pager is rebuilt on every successful load.
        setupPager()
    }

    private fun onPositionChanged(position: Int) {
        if (currentPosition != position) {
            // A position that differs from currentPosition is passed on to the tab strip.
            scrollToPosition(position)
        } else {
            currentPosition = position
        }
    }

    // Pages are shown in reverse order, so the category index mirrors the pager position
    private fun scrollToPosition(position: Int) {
        // With defaultPosition 3, pager position 1 maps to category 2.
        val categoryIndex = defaultPosition - position
        pendingPosition = position
        val holder = requireView().findViewById<RecyclerView>(R.id.rc_media_Category).findViewHolderForAdapterPosition(categoryIndex)
        // If that tab is not laid out, the holder is null and no click happens, but both positions
        // are still updated.
        holder?.itemView?.performClick()
        currentPosition = position
    }

    override fun getLayoutId2(): Int = R.layout.fragment_media_pager

    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()
        loadMedia()
    }

    fun createPageChangeListener(): ViewPager.OnPageChangeListener {
        return object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                // Any scroll activity stops all videos, so a clip doesn't keep playing on a page
                // being left.
                Jzvd.releaseAllVideos()
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                Jzvd.releaseAllVideos()
            }

            override fun onPageSelected(position: Int) {
                this@MediaPagerFragment.onPositionChanged(position)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GridItem) {
        Jzvd.releaseAllVideos()
        // The event position is mirrored the same way as a category index, e.g. index 0 of four
        // categories goes to page 3.
        pendingPosition = defaultPosition - event.position
        requireView().findViewById<ViewPager>(R.id.vp_media_Item).currentItem = pendingPosition
        // Rebinds the strip so its tabs reflect the new selection.
        moreAdapter.notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()
        // Registered only while started, so GridItem events reach onEvent only between onStart and
        // onStop.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
}
