/*
 * Shows media items in a vertical list and works in one of two modes, chosen by whether the
 * arguments carry a media id. Without one, it first shows a list and page number handed over by
 * the caller, scrolls to the chosen item, and fetches later pages of the category through the
 * endless scroll listener as the user scrolls down. With one, it fetches that single item by id
 * and shows it with the admin item layout, and paging does nothing. In both modes, pull-to-refresh
 * clears the list and reloads it, a tap opens the comments screen for the tapped item, and playing
 * videos are released when the list is cleared or the screen pauses.
 */
package ir.braderio.teentaak.View.Fragment.Content.Media

import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cn.jzvd.Jzvd
import ir.braderio.teentaak.Controller.Adapter.Media.MediaAdminAdapter
import ir.braderio.teentaak.Controller.Adapter.Media.MediaUserAdapter
import ir.braderio.teentaak.Controller.Core.BaseFragment
import ir.braderio.teentaak.Controller.Recycler.EndlessScrollListener
import ir.braderio.teentaak.Model.EventItem as EventHandler
import ir.braderio.teentaak.Model.Media
import ir.braderio.teentaak.View.Fragment.Content.Media.comments.CommentsFragment
import ir.norsabex.lib.Utils
import ir.norsabex.lib.View.MoreView.MoreAdapter
import ir.norsabex.lib.View.MoreView.action.MoreClickListener
import ir.norsabex.lib.View.MoreView.link.RegisterItem
import ir.norsabex.lib.View.ProgressView
import app.main.R
import app.model.types.RecipientType as AccessType
import app.data.common.BaseRepo
import app.data.common.BaseResponseModel
import app.data.common.CustomResult
import app.media.repository.MediaRepo
import app.main.data.repository.MediaRepository
import kotlin.LazyThreadSafetyMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.getKoin

class MediaDetailFragment : BaseFragment() {
    /**
     * Created in setupPagination and read by callApi and both error callbacks, so setupPagination
     * must run before any load starts.
     */
    private lateinit var paginator: EndlessScrollListener
    private var positionItem: Int = 0
    /**
     * Page the caller had already reached; copied into the paginator so that the first
     * scroll-driven load asks for the next page.
     */
    private var pageCounter: Int = 0
    private lateinit var categoryId: String
    /**
     * Left uninitialised when the arguments carry no "data" list, which is why showCachedData
     * checks isInitialized first.
     */
    private lateinit var cachedData: ArrayList<Media>
    private val adapter = MoreAdapter()
    private var eventData = EventHandler()
    private var mediaId: String? = null
    /**
     * Resolved from Koin on first use, without locking; the shown code only reaches it from
     * main-thread coroutines.
     */
    private val repository: MediaRepository by lazy(mode = LazyThreadSafetyMode.NONE) {
        getKoin().get<MediaRepository>()
    }

    private val mediaRepository: MediaRepo by lazy(mode = LazyThreadSafetyMode.NONE) {
        getKoin().get<MediaRepo>()
    }

    override fun getLayoutId2(): Int =
        R.layout.fragment_media_detail


    /**
     * The order of calls matters: arguments decide which item layout is registered, and the
     * paginator needs the layout manager that setupRecyclerView installs.
     */
    override fun onInitView(savedInstanceState: Bundle?) {
        readArguments()
        setupRecyclerView()
        setupPagination()
        if (mediaId == null)
            showCachedData()
        else {
            // Passing false turns on the refresh spinner and the full-screen loader and hides the
            // paging spinner.
            setLoadingState(false)
            CoroutineScope(Dispatchers.Main).launch {
                callApi()
            }
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_media_detail).setOnRefreshListener {
            // Resetting the paginator before reloading makes the list start again from its first
            // page.
            paginator.reset()

            adapter.removeAllData()

            // Stops any video still playing in rows that are about to be removed.
            Jzvd.releaseAllVideos()
            setLoadingState(false)
            CoroutineScope(Dispatchers.Main).launch {
                callApi()
            }
        }

    }


    private fun  hideLoading(){
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_media_detail).isRefreshing = false
        Utils.show(false, requireView().findViewById<View>(R.id.pv_media_detail_loading))
        Utils.show(false, requireView().findViewById<ProgressView>(R.id.pvPagination))
    }

    /**
     * Missing keys fall back to defaults: page 0, empty category, null media id, a new EventItem
     * and position 0.
     */
    private fun readArguments() {
        arguments?.let {
            pageCounter = it.getInt("page_counter")
            categoryId = it.getString("category_id", "")
            mediaId = it.getString("media_id", null)
            val data = it.getSerializable("event_data")
            if (data != null) {
                eventData = data as EventHandler
            }
            positionItem =
                it.getInt("position_item")
            val list = it.getParcelableArrayList<Media>("data")
            if (list != null) {
                cachedData = list
            }
        }
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rc_media_detail).layoutManager =
            LinearLayoutManager(requireActivity())
        // In list mode the event source picks the row layout; a source matching none of the four
        // values registers no item type at all.
        if (mediaId == null)
            when {
                eventData.source == AccessType.Admin.value -> registerAdminAdapter()
                eventData.source == AccessType.User.value -> registerUserAdapter()
                eventData.source == AccessType.Users.value -> registerUserAdapter()
                eventData.source == AccessType.All.value -> registerUserAdapter()
            }
        else
            registerAdminAdapter()
        adapter.attachTo(requireView().findViewById(R.id.rc_media_detail))
    }

    private fun registerAdminAdapter() {
        adapter.apply {
            register(
                RegisterItem(
                    R.layout.item_media_admin,
                    MediaAdminAdapter::class.java,
                    moreClickListener
                )
            )
            startAnimPosition(1)
        }
    }

    private fun registerUserAdapter() {
        adapter.apply {
            register(
                RegisterItem(
                    R.layout.item_media_user,
                    MediaUserAdapter::class.java,
                    moreClickListener
                )
            )
            startAnimPosition(1)
        }

    }

    /**
     * Shared by both row layouts; only a tap triggers any action.
     */
    private val moreClickListener = object : MoreClickListener {

        override fun onItemTouch(view: View, event: MotionEvent, position: Int): Boolean {
            return true
        }

        override fun onItemLongClick(view: View, position: Int): Boolean {

            return false

        }

        override fun onItemClick(view: View, position: Int) {
            // Assumes every item in the adapter is a Media. The id must be numeric text, because
            // toInt throws on anything else.
            val media : Media = adapter.getList()[position] as Media
            val navigation = fragmentNavigation
            val commentsFragment = CommentsFragment.newInstance(media.id.toInt())
            commentsFragment.setToolbarData(getString(R.string.comments))
            navigation.pushFragment(commentsFragment)
        }
    }


    companion object {
        /**
         * Builds the arguments for list mode, which shows dataList at once and continues paging
         * from pageCounter.
         */
        fun newInstance(
            event: EventHandler,
            categoryId: String,
            dataList: ArrayList<Media>, pageCounter: Int
            , positionItem: Int
        ): MediaDetailFragment {
            val args = Bundle()
            args.putInt("page_counter", pageCounter)
            args.putString("category_id", categoryId)
            args.putSerializable("event_data", event)
            args.putParcelableArrayList("data", dataList)
            args.putInt("position_item", positionItem)

            val fragment = MediaDetailFragment()
            fragment.arguments = args
            // Builds the arguments for single-item mode; only the media id is stored, so every
            // other argument takes its default.
            return fragment
        }  fun newInstanceByMediaId(
            mediaId: String
        ): MediaDetailFragment {
            val args = Bundle()
            val fragment = MediaDetailFragment()

            args.putString("media_id", mediaId)
            fragment.arguments = args
            return fragment
        }

    }


    /**
     * The Log.e calls are trace output only and do not change the flow.
     */
    private fun showCachedData() {
        Log.e("setCashData", "Start Method")
        if (::cachedData.isInitialized) {

            Log.e("setCashData", "mCashData isInitialized")
            adapter.loadData(
                cachedData
            )
            Log.e("setCashData", "mCashPositionItem is : $positionItem")

            Log.e(
                "setCashData",
                "rc_media_detail is null ot Not ?  : " + requireView().findViewById<RecyclerView>(
                    R.id.rc_media_detail
                )
            )

            Log.e("setCashData", "mCashData.size is  : " + cachedData.size)
            // Posting the scroll delays it until the RecyclerView has laid out the newly loaded
            // rows, so the position can be reached.
            requireView().findViewById<RecyclerView>(R.id.rc_media_detail).post {
                requireView().findViewById<RecyclerView>(R.id.rc_media_detail)
                    .scrollToPosition(positionItem)
            }
        }
    }

    private fun setupPagination() {
        // The listener is built on the layout manager that setupRecyclerView installed; the !!
        // throws if that method has not run.
        paginator = object : EndlessScrollListener(
            requireView().findViewById<RecyclerView>(R.id.rc_media_detail).layoutManager!!
        ) {
            override fun onLoadMore() {
                // In single-item mode there are no further pages, so reaching the end of the list
                // starts no load.
                if (mediaId == null) {
                    paginator.isLoading = true
                    // The page is increased before the request. With pageCounter 3, the first
                    // load-more asks for page 4.
                    paginator.currentPage = paginator.currentPage + 1

                    // Passing true shows only the small paging spinner and hides the full-screen
                    // loader.
                    setLoadingState(true)
                    CoroutineScope(Dispatchers.Main).launch {
                        callApi()
                    }
                }
            }


            override fun onFirstVisibleItemChanged(position: Int) {

            }
        }
        // This overwrites the listener's own starting page with the page the caller had reached.
        paginator.currentPage = pageCounter
        requireView().findViewById<RecyclerView>(R.id.rc_media_detail)
            .addOnScrollListener(paginator)
    }

    /**
     * If withErrorView is false, the pull-to-refresh spinner and the full-screen loader are shown.
     * If it is true, only the pagination spinner is shown.
     */
    private fun setLoadingState(withErrorView: Boolean) {

        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_media_detail).isRefreshing =
            !withErrorView
        Utils.show(!withErrorView, requireView().findViewById<View>(R.id.pv_media_detail_loading))
        Utils.show(withErrorView, requireView().findViewById<ProgressView>(R.id.pvPagination))
    }

    private suspend fun callApi() {
        if (mediaId == null) {
            try {
                // Each call adds a new observer, tied to this fragment's lifecycle, to the
                // LiveData that the repository returns.
                repository.loadTileMedia(
                    lifecycleScope, eventData.tileId,
                    categoryId, paginator.currentPage
                )
                    .observe(this, Observer {
                        when (it.status) {
                            CustomResult.Status.ERROR -> {
                                hideLoading()
                                // When a load-more fails, the page counter is rolled back so that
                                // the next scroll asks for the same page again, e.g. from 4 back
                                // to 3.
                                val loadingMore = paginator.isLoading
                                if (loadingMore) {
                                    paginator.isLoading = false
                                    paginator.currentPage = paginator.currentPage - 1
                                }
                                // errors with code 1001 are not shown to the user
                                if (it.errorMessage?.code != 1001)
                                    // Failures while paging stay silent; a dialog appears only for
                                    // first loads and refreshes, and only when the error carries a
                                    // message.
                                    if (!loadingMore)
                                        Utils.showMessage(
                                            requireActivity(),
                                            (it.errorMessage?.message ?: return@Observer),
                                            "",
                                            getString(R.string.ok)
                                        )
                            }
                            CustomResult.Status.SUCCESS -> {
                                hideLoading()
                                paginator.isLoading = false
                                // A null payload stops handling here, but loading has already been
                                // hidden and the paging flag cleared.
                                adapter.loadData(it.data ?: return@Observer)


                            }
                            else -> {

                            }
                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // The single item is fetched in the view's lifecycle scope, and the result arrives
            // through the callback methods below.
            lifecycleScope.launch { mediaRepository.getMediaById(mediaId!!,
                object : BaseRepo.ApiCallback<BaseResponseModel<Media>> {
                    override fun onError(it: CustomResult.ErrorMessage?) {

                        hideLoading()
                        // errors with code 1001 are not shown to the user
                        if (it?.code != 1001)
                            // In this mode paging never sets isLoading, so this check passes
                            // unless a state set earlier carries over.
                            if (!paginator.isLoading)
                                Utils.showMessage(
                                    requireActivity(),
                                    (it?.message ?: return),
                                    "",
                                    getString(R.string.ok)
                                )
                    }

                    override fun onSuccess(response: BaseResponseModel<Media>) {

                        hideLoading()
                        paginator.isLoading = false
                        // A response without data leaves the list as it was.
                        adapter.loadData(
                            response?.data ?: return

                        )
                    }

                    // Left empty; showing and hiding the loader is handled by setLoadingState and
                    // hideLoading instead.
                    override fun setLoading(progress: Boolean) {

                    }
                }) }
        }

    }

    override fun onPause() {
        super.onPause()
        // Releasing all videos here stops playback whenever the fragment leaves the foreground.
        Jzvd.releaseAllVideos()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
