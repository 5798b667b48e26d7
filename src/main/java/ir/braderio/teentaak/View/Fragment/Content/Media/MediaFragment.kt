/*
 * Shows a category's media as a paged, three-column grid of single and double-size tiles beneath a
 * list of subcategories. Each time the fragment becomes visible it reads the event and category
 * group from its arguments, builds both lists, selects the subcategory that matches the event's
 * category, attaches an endless-scroll listener and loads the first page from MediaRepository.
 * Loaded pages get spans from a stateful pattern and are appended to mediaList. Picking a
 * subcategory or pulling to refresh clears the list, resets paging and loads again. onLoadMore
 * raises currentPage before loading and an error rolls it back. Tapping a tile opens
 * MediaDetailFragment with the list, page and position.
 */
package ir.braderio.teentaak.View.Fragment.Content.Media

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.LayoutIds
import app.main.StringIds
import app.main.ViewIds
import app.data.common.CustomResult
import app.main.data.repository.MediaRepository
import cn.jzvd.Jzvd
import ir.braderio.teentaak.Controller.Adapter.Media.MediaAdapter
import ir.braderio.teentaak.Controller.Adapter.MediaCategory.SubCategoryAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.MApp
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Controller.Recycler.SpacingItemDecoration
import ir.braderio.teentaak.Model.EventItem as EventHandler
import ir.braderio.teentaak.Model.Media
import ir.braderio.teentaak.Model.CategoryGroup as MultiMediasCategoryModel
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.Grid.AsymmetricRecyclerView
import ir.norsabex.lib.View.Grid.AsymmetricRecyclerViewAdapter
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.action.MoreClickListener
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.RtlGrid
import java.util.ArrayList
import org.koin.android.ext.android.inject

class MediaFragment : BaseFragment() {
    private lateinit var eventHandler: EventHandler
    private val categoryAdapter = MoreAdapter()
    private lateinit var mediaAdapter: MediaAdapter
    var multiMedias : MultiMediasCategoryModel = MultiMediasCategoryModel()
        private set
    /**
     * Index into multiMedias.subCategoryList whose media is loaded; loadMedia reads it, so it must
     * be set before each load.
     */
    private var selectedPosition = 0
    private lateinit var endlessScrollListener: EndlessScrollListener
    /**
     * spanToggle, firstStep, secondStep and lastIndex are the running state of getSpanForPosition,
     * and assignSpans resets them to these same starting values.
     */
    private var spanToggle = 0
    private var firstStep = 4
    private var secondStep = 8
    private var lastIndex = 5
    private var mediaList: MutableList<Media> = ArrayList()
    private val viewModel: MediaRepository by inject()
    /**
     * The pattern restarts for every batch, so each loaded page gets double tiles at its own
     * indices 5, 9, 17, 21 and so on, not at positions counted across the whole grid. One span
     * sets both width and height, so tiles are 1x1 or 2x2 in the three-column grid.
     */
    private fun assignSpans(list: List<Media>) {
        firstStep = 4
        secondStep = 8
        spanToggle = 0
        lastIndex = 5
        for (i in list.indices) {
            val span = getSpanForPosition(i)
            list[i].columnSpan = span
            list[i].rowSpan = span
        }
    }

    /**
     * Requests page currentPage of the selected subcategory for the event's tile and observes the
     * result with this fragment as lifecycle owner.
     */
    private fun loadMedia() {
        viewModel.loadTileMedia(
            lifecycleScope,
            eventHandler.tileId,
            multiMedias.subCategoryList[selectedPosition].id,
            endlessScrollListener.currentPage,
        ).observe(this) { ls: CustomResult<List<Media>> ->
            when (ls.status) {
                CustomResult.Status.SUCCESS -> {
                    hideLoading()

                    ls.data?.let {
                        endlessScrollListener.isLoading = false
                        // Spans are set before the batch is appended, so the adapter already sees
                        // them when it refreshes.
                        assignSpans(it)
                        mediaList.addAll(it)
                        mediaAdapter.refreshWhenIdle()

                    }
                }
                CustomResult.Status.ERROR -> {
                    hideLoading()
                    // isLoading is true only while a request started by onLoadMore is pending, so
                    // it separates a failed next page from a failed first load or refresh.
                    val wasPaging = endlessScrollListener.isLoading
                    if (wasPaging) {
                        endlessScrollListener.isLoading = false
                        // Undoes onLoadMore's increment so the next scroll asks for the same page
                        // again; for example, a failure on page 3 leaves currentPage at 2.
                        endlessScrollListener.currentPage--
                    }
                    // Errors with code 1001 carry a message that is shown instead of the empty view
                    val message = ls.errorMessage?.takeIf { it.code == 1001 }?.message
                    if (message != null) {
                        Utils.showMessage(requireActivity(), message
                            , "", getString(StringIds.ok))
                    } else if (!wasPaging) {

                        Utils.show(true, requireView().findViewById(ViewIds.ll_empty))
                    }

                }
                CustomResult.Status.LOADING -> {}
            }
        }
    }

    /**
     * Called on both success and error, so every loading indicator and the empty view are hidden
     * and the pull-to-refresh spinner stops before the result is shown.
     */
    private fun hideLoading() {
        Utils.show(false, requireView().findViewById(ViewIds.pv_media_loading))
        Utils.show(false, requireView().findViewById(ViewIds.ll_empty))
        Utils.show(false, requireView().findViewById(ViewIds.pvPagination))
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_media).isRefreshing = false
    }

    private fun setupMediaGrid() {
        // Runs on every visibility change, so the list is emptied and a new MediaAdapter and grid
        // adapter are built each time.
        mediaList.clear()
        mediaAdapter = MediaAdapter(requireActivity(), mediaList)
        mediaAdapter.setupScrollListener(requireView().findViewById(ViewIds.rvGrid))
        requireView().findViewById<AsymmetricRecyclerView>(ViewIds.rvGrid).setAdapter(
            AsymmetricRecyclerViewAdapter(
                MApp.app,
                requireView().findViewById(ViewIds.rvGrid),
                mediaAdapter
            )
        )
        val mRecyclerView = requireView().findViewById<AsymmetricRecyclerView>(ViewIds.rvGrid)
        mRecyclerView.requestedColumnCount = 3
        // The decoration is added only once, because repeated setup would otherwise stack 3dp
        // spacing on every visibility change.
        if (mRecyclerView.itemDecorationCount == 0) requireView().findViewById<AsymmetricRecyclerView>(
            ViewIds.rvGrid
        ).addItemDecoration(
            SpacingItemDecoration(
                Utils.dpToPx(requireActivity(), 3)
            )
        )
        mRecyclerView.setActionViewListener(object : AsymmetricRecyclerView.IViewAction {
            override fun fireOnItemClick(pos: Int, view: View) {
                // Any exception while building or pushing the detail fragment is printed and the
                // tap is ignored.
                try {
                    // The detail screen receives the whole loaded list, the current page and the
                    // tapped position, with the category id taken from the first item.
                    fragmentNavigation.pushFragment(
                        MediaDetailFragment.newInstance(
                            eventHandler,
                            mediaList[0].categoryId,
                            mediaList as ArrayList<Media>,
                            endlessScrollListener.currentPage,
                            pos
                        )
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun fireOnItemLongClick(pos: Int, view: View): Boolean {
                return true
            }
        })
    }

    private fun readArguments() {
        val bundle = arguments
        if (bundle != null) {
            // These keys match the ones newInstance writes.
            eventHandler = bundle.getSerializable("key_data") as EventHandler
            multiMedias =
                bundle.getSerializable("key_data_second") as MultiMediasCategoryModel
        }
    }

    private fun setupCategoryList() {
        // Old rows are cleared before the row type is registered again, since this runs on every
        // visibility change.
        categoryAdapter.removeAllData()
        categoryAdapter.register(
            RegisterItem(
                LayoutIds.row_sub_category,
                SubCategoryAdapter::class.java,
                subCategoryClick
            )
        )
        categoryAdapter.startAnimPosition(1)
        val categoryRVLayoutManager = RtlGrid(requireContext(), 1, 0, false)
        requireView().findViewById<RecyclerView>(ViewIds.rvCategory).setLayoutManager(categoryRVLayoutManager)
        requireView().findViewById<RecyclerView>(ViewIds.rvCategory).setNestedScrollingEnabled(false)
        categoryAdapter.attachTo(requireView().findViewById(ViewIds.rvCategory))
    }

    private val subCategoryClick: MoreClickListener = object : MoreClickListener {
        override fun onItemClick(child: View, position: Int) {
            // Only taps on the row's rl_sub_category view switch the subcategory; other children
            // are ignored.
            if (child.id == ViewIds.rl_sub_category) {
                // Exactly one subcategory ends up flagged as selected, and the whole list is
                // rebound to redraw the flags.
                for (i in multiMedias.subCategoryList.indices) multiMedias.subCategoryList[i].isSelected =
                    false
                multiMedias.subCategoryList[position].isSelected = true
                categoryAdapter.notifyDataSetChanged()
                // Playing videos are stopped before the grid that holds them is cleared.
                Jzvd.releaseAllVideos()
                Utils.show(true, requireView().findViewById(ViewIds.pv_media_loading))
                // selectedPosition must change before loadMedia, which reads it to choose the
                // subcategory id.
                selectedPosition = position
                clearMediaList()
                loadMedia()
            }
        }

        override fun onItemLongClick(child: View, position: Int): Boolean {
            return false
        }

        override fun onItemTouch(child: View, event: MotionEvent, position: Int): Boolean {
            return true
        }
    }

    private fun restartMedia() {
        Jzvd.releaseAllVideos()
        clearMediaList()
        // Turns the spinner on for the refresh, and hideLoading switches it off when the result
        // arrives.
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_media).isRefreshing = true
        loadMedia()
    }

    private fun clearMediaList() {
        mediaList.clear()
        mediaAdapter.refreshWhenIdle()
        // Resets the scroll listener, so the loadMedia that follows requests the reset page.
        endlessScrollListener.reset()
    }

    private fun setupCategories() {
        // Selects the subcategory whose id equals the event's category. With several matches the
        // last one wins, and with none selectedPosition keeps its current value, which is 0 on the
        // first run.
        for (i in multiMedias.subCategoryList.indices) {
            multiMedias.subCategoryList[i].isSelected = false
            if (multiMedias.subCategoryList[i].id == eventHandler.category)
                selectedPosition = i
        }
        multiMedias.subCategoryList[selectedPosition].isSelected = true
        categoryAdapter.loadData(multiMedias.subCategoryList)
    }

    private fun setupEndlessScroll() {
        endlessScrollListener = object : EndlessScrollListener(
            requireView().findViewById<AsymmetricRecyclerView>(ViewIds.rvGrid).getLayoutManager()!!) {
            // Marks loading and advances the page before calling loadMedia, which reads
            // currentPage; the ERROR branch reverses both.
            public override fun onLoadMore() {
                endlessScrollListener.isLoading = true
                endlessScrollListener.currentPage++
                Utils.show(true, requireView().findViewById(ViewIds.pvPagination))
                loadMedia()
            }

            override fun onFirstVisibleItemChanged(firstVisibleItem: Int) {}
        }
        requireView().findViewById<AsymmetricRecyclerView>(ViewIds.rvGrid).addOnScrollListener(endlessScrollListener)
    }

    override fun getLayoutId2(): Int {
        return LayoutIds.fragment_media
    }

    override fun onInitView(savedInstanceState: Bundle?) {}
    override fun onVisibilityChanged(visible: Boolean) {
        super.onVisibilityChanged(visible)
        if (!visible)
            return
        // The order matters: arguments come first, the grid comes before the scroll listener that
        // takes its layout manager, and categories and the listener both come before loadMedia,
        // which reads selectedPosition and currentPage.
        readArguments()
        Utils.show(true, requireView().findViewById(ViewIds.pv_media_loading))
        setupCategoryList()
        setupMediaGrid()
        setupCategories()
        setupEndlessScroll()
        loadMedia()
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.refresh_media).setOnRefreshListener(object :
            SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                restartMedia()
            }
        })
    }

    // Position 5 and then items at alternating gaps of firstStep and secondStep get a double span
    fun getSpanForPosition(position: Int): Int {
        // Trace from assignSpans' reset: positions 0 to 4 give 1, and 5 gives 2 without moving
        // lastIndex. Position 9 is 4 past 5, so it gives 2 and sets lastIndex to 9 and the toggle
        // to 1. Position 17 is 8 past 9, so it gives 2 and sets the toggle back to 0, and then 21,
        // 29 and 33 follow. Calls must come in increasing order after a reset, since each double
        // tile moves lastIndex.
        var span = 1
        if (position == 5) {
            span = 2
        } else if (position - lastIndex == firstStep && spanToggle == 0) {
            span = 2
            lastIndex = position
            spanToggle = 1
        } else if (position - lastIndex == secondStep && spanToggle == 1) {
            span = 2
            lastIndex = position
            spanToggle = 0
        }
        return span
    }

    override fun onPause() {
        super.onPause()
        // Stops any video when the fragment leaves the foreground.
        Jzvd.releaseAllVideos()
    }

    companion object {
        fun newInstance(
            picdata: EventHandler,
            multiMedias: MultiMediasCategoryModel
        ): MediaFragment {
            val bundle = Bundle()
            // These keys must match the ones readArguments reads.
            bundle.putSerializable("key_data", picdata)
            bundle.putSerializable("key_data_second", multiMedias)
            val fragment = MediaFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
