/*
 * Shows a paged list of media for the tile and category carried in the fragment's arguments,
 * loading each page from MediaRepository and appending it to a MoreAdapter. onInitView reads the
 * arguments, sets up the recycler and then the scroll listener, and starts the first load. After
 * that, onLoadMore raises currentPage and calls observeMedia again, while pull to refresh and the
 * EventBus refresh key clear the list, reset the listener and reload. The listener's isLoading and
 * currentPage hold the paging state: a successful load clears isLoading, and a failed page load
 * rolls currentPage back.
 */
package ir.braderio.teentaak.View.Fragment.Content.Media

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.main.R
import app.data.common.CustomResult
import app.main.data.repository.MediaRepository
import app.settings.EventKeys
import cn.jzvd.Jzvd
import ir.braderio.teentaak.Controller.Adapter.Media.MyMediaAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Extention.AgeFormatter
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Model.EventItem as EventHandler
import ir.braderio.teentaak.Model.ResponseData
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

class MyMediaFragment : BaseFragment() {

    private val moreAdapter = MoreAdapter()
    /**
     * Built in setupEndless and read by observeMedia for the page number, so setupEndless must run
     * before the first load.
     */
    private lateinit var mEndless: EndlessScrollListener
    /**
     * Set only by readArguments; if the fragment has no arguments it stays uninitialized, and
     * observeMedia then throws when it reads tileId.
     */
    private lateinit var eventHandler: EventHandler

    private val viewModel by inject<MediaRepository>()

    private fun observeMedia() {
        // The page requested is whatever currentPage holds at call time, so callers change or
        // reset it before calling.
        viewModel.loadTileMedia(
            lifecycleScope,
            eventHandler.tileId,
            eventHandler.category,
            mEndless.currentPage,
        ).observe(this) { result ->
            when (result.status) {
                CustomResult.Status.ERROR -> {
                    resetLoadingState()
                    // isLoading is true only while a page after the first is in flight, which is
                    // how a failed page load is told apart from a first load or refresh.
                    val loadingMore = mEndless.isLoading
                    if (loadingMore) {
                        mEndless.isLoading = false
                        // Undoes the increment from onLoadMore so the same page is asked for
                        // again. For example, page 2 fails, currentPage drops back to 1, and the
                        // next scroll requests 2 again.
                        mEndless.currentPage--
                    }
                    // Error code 1001 always shows its message, other errors only outside of paging
                    val message = result.errorMessage?.takeIf { it.code == 1001 }?.message

                    if (message != null) {
                        Utils.showMessage(
                            requireActivity(),
                            message,
                            "",
                            getString(R.string.ok),
                        )
                        return@observe
                    } else if (!loadingMore) {
                        result.errorMessage?.message?.let {
                            Utils.showMessage(
                                requireActivity(),
                                it,
                                "",
                                getString(R.string.ok),
                            )
                        }
                    }
                }

                CustomResult.Status.SUCCESS -> {
                    resetLoadingState()
                    // A successful load clears isLoading, which lets the scroll listener ask
                    // for the next page.
                    mEndless.isLoading = false
                    // Null data leaves the list as it is; otherwise the page is appended to what
                    // is already shown.
                    result.data?.let { data ->
                        moreAdapter.loadData(data)
                    }
                }

                else -> {
                }
            }
        }
    }

    /**
     * Hides both progress views and stops the swipe spinner, whichever of them the request
     * started.
     */
    private fun resetLoadingState() {
        val pvPagination = requireView().findViewById<ProgressView>(R.id.pvPagination)
        Utils.show(false, pvPagination)
        val loadingView = requireView().findViewById<View>(R.id.pv_my_media_loading)
        Utils.show(false, loadingView)
        val swipeRefresh = requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_my_media)
        swipeRefresh.isRefreshing = false
    }



    override fun getLayoutId2(): Int = R.layout.fragment_my_media

    private fun readArguments() {
        arguments?.let {
            // A missing or differently typed value under key_data makes this cast throw.
            eventHandler = it.getSerializable("key_data") as EventHandler
        }
    }

    override fun onInitView(savedInstanceState: Bundle?) {

        readArguments()
        setupRecycler()
        setupEndless()

        // Full-screen loader for the first page; resetLoadingState hides it once a result arrives.
        Utils.show(
            true,
            requireView().findViewById(R.id.pv_my_media_loading),
        )
        observeMedia()

        requireView()
            .findViewById<SwipeRefreshLayout>(R.id.refresh_my_media)
            .setOnRefreshListener {
                // The list is cleared and playing videos are released before mEndless.reset, so
                // observeMedia then asks for the first page.
                moreAdapter.removeAllData()
                Jzvd.releaseAllVideos()
                mEndless.reset()
                requireView()
                    .findViewById<SwipeRefreshLayout>(R.id.refresh_my_media)
                    .isRefreshing = true
                observeMedia()
            }

        requireView()
            .findViewById<LinearLayout>(R.id.lay_upload)
            .setOnClickListener {
                AgeFormatter.reset()
                fragmentNavigation.pushFragment(
                    UploadMediaFragment.newInstance(
                        eventHandler,
                    ).apply {
                        setToolbarData(
                            this@MyMediaFragment.getString(R.string.upload_media),
                        )
                    },
                )
            }
    }

    companion object {
        /**
         * The key must match the one readArguments reads.
         */
        fun newInstance(data: EventHandler): MyMediaFragment {
            val args = Bundle().apply {
                putSerializable(
                    "key_data",
                    data,
                )
            }
            return MyMediaFragment().apply {
                arguments = args
            }
        }
    }

    private fun setupRecycler() {
        // Clears anything left in the shared adapter before the item type is registered and the
        // adapter is attached.
        moreAdapter.removeAllData()
        requireView().findViewById<RecyclerView>(R.id.rc_my_media).run {
            layoutManager = LinearLayoutManager(requireActivity())
            moreAdapter.register(
                RegisterItem(
                    R.layout.item_category_media,
                    MyMediaAdapter::class.java,
                ),
            )
            moreAdapter.startAnimPosition(1)
            moreAdapter.attachTo(requireView().findViewById(R.id.rc_my_media))
        }
    }

    private fun setupEndless() {
        mEndless = object :
            EndlessScrollListener(requireView().findViewById<RecyclerView>(R.id.rc_my_media).layoutManager!!) {
            override fun onFirstVisibleItemChanged(position: Int) {
            }

            override fun onLoadMore() {
                // Kept true until the result arrives, so further scrolling does not start another
                // load; the error branch reads it to roll the page back.
                isLoading = true
                currentPage++
                val progressView = requireView().findViewById<ProgressView>(R.id.pvPagination)
                Utils.show(true, progressView)
                observeMedia()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rc_my_media).addOnScrollListener(mEndless)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: ResponseData) {
        // The refresh key reloads the list from its first page, as a pull to refresh does (a
        // rebuilt activity would drop the dialog the upload or delete shows).
        if (event.message.orEmpty().contains(EventKeys.refresh)) {
            // Same reset as pull to refresh but without the swipe spinner; resetLoadingState still
            // runs when the result comes back.
            moreAdapter.removeAllData()
            Jzvd.releaseAllVideos()
            mEndless.reset()
            observeMedia()
        }
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
        // Pairs with the registration in onResume, so refresh events sent while the fragment is
        // paused are not delivered to it.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }
}
